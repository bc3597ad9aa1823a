/*
 * Maps one row of qd_alert_notify; Lombok @Data generates the accessors. QdAlertNotifyServiceImpl
 * counts and updates the two switch columns to build the global switch state.
 */
package com.jl.modules.config.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 告警通知：每种告警一行，各通知渠道的开关与自动工单设置
 */
@Data
@TableName("qd_alert_notify")
@ApiModel(description = "告警通知表")
public class QdAlertNotifyEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "告警类型 1=内部告警 2=外部告警")
	private Integer alertType;
	@ApiModelProperty(value = "告警编号 warnno")
	private Integer alertId;
	@ApiModelProperty(value = "邮件通知 1=开启 0=关闭")
	private Integer emailSwitch;
	@ApiModelProperty(value = "短信通知 1=开启 0=关闭")
	private Integer smsSwitch;
	/**
	 * A primitive boolean, so it reads false when the column was never set, unlike the Integer
	 * fields, which can be null.
	 */
	@ApiModelProperty(value = "是否自动生成工单")
	private boolean generateOrder;
	/**
	 * Null here is distinct from 0.
	 */
	@ApiModelProperty(value = "生成工单延迟时间（秒），0=立即")
	private Integer generateDelayTime;
}
