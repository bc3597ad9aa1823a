/*
 * Maps one row of qd_alert_person: a user registered to receive alerts, with one on/off flag per
 * channel. The user is identified by userId together with userType.
 */
package com.jl.modules.config.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 通知用户：后台用户或APP用户，各通知渠道的开关
 */
@Data
@TableName("qd_alert_person")
@ApiModel(description = "通知用户表")
public class QdAlertPersonEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	/**
	 * addPerson inserts a row only when no existing row has this user id with the same userType.
	 */
	@ApiModelProperty(value = "用户id")
	private Long userId;
	@ApiModelProperty(value = "用户类型 1=后台用户 2=APP用户")
	private Integer userType;
	@ApiModelProperty(value = "邮件通知 1=开启 0=关闭")
	private Integer emailSwitch;
	@ApiModelProperty(value = "短信通知 1=开启 0=关闭")
	private Integer smsSwitch;
}
