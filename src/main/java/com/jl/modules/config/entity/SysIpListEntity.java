/*
 * Maps one row of sys_ip_list: an IP address string and whether it is on the blacklist (1) or the
 * whitelist (2).
 */
package com.jl.modules.config.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 黑白名单
 */
@Data
@TableName("sys_ip_list")
@ApiModel(description = "黑白名单表")
public class SysIpListEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "IP地址")
	private String ip;
	@ApiModelProperty(value = "1=黑名单 2=白名单")
	private Integer type;
}
