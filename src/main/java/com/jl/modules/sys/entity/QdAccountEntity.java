/*
 * Row of table qd_account describing a maintenance person. @Data generates the accessors, and the
 * Swagger annotations document each field in the API model. GenerateNotify puts this entity's name
 * into work-order SMS text.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 维护人员（运维APP用户）
 */
@TableName("qd_account")
@Data
@ApiModel(description = "维护人员表")
public class QdAccountEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	@ApiModelProperty(value = "维护人员 id")
	private Long id;
	@ApiModelProperty(value = "登录账号（手机号）", required = true)
	private String account;
	@ApiModelProperty(value = "密码（MD5）", required = true)
	private String password;
	@ApiModelProperty(value = "姓名")
	private String name;
	@ApiModelProperty(value = "手机号", required = true)
	private String phone;
	@ApiModelProperty(value = "邮箱")
	private String email;
	@ApiModelProperty(value = "平台 1=中国")
	private Integer isChina;
	/**
	 * Only the codes 1 and 2 are documented for status.
	 */
	@ApiModelProperty(value = "状态 1=启用 2=停用")
	private Integer status;
	@ApiModelProperty(value = "创建时间")
	private Date createTime;
	@ApiModelProperty(value = "修改时间")
	private Date updateTime;
}
