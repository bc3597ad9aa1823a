/*
 * Maps one row of sys_sms_config: gateway URL, account, secret and signature for a given SMS type,
 * plus an enabled flag.
 */
package com.jl.modules.config.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 短信配置：短信网关地址与账号
 */
@Data
@TableName("sys_sms_config")
@ApiModel(description = "短信配置表")
public class SysSmsConfigEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "短信类型")
	private Integer type;
	@ApiModelProperty(value = "短信网关地址")
	private String url;
	@ApiModelProperty(value = "账号")
	private String account;
	@ApiModelProperty(value = "密钥")
	private String secret;
	@ApiModelProperty(value = "短信签名")
	private String signName;
	/**
	 * 1 means enabled and 0 means disabled.
	 */
	@ApiModelProperty(value = "1=启用 0=停用")
	private Integer status;
}
