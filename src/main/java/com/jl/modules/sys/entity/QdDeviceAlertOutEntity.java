/*
 * Maps one row of qd_device_alert_out. The table holds both the external alarm inputs and the
 * alarm outputs of a device, told apart by type, along with the work-order and notification
 * settings of each.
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
 * 设备外部告警（告警输出与外接告警）
 */
@TableName("qd_device_alert_out")
@Data
@ApiModel(description = "设备外部告警表")
public class QdDeviceAlertOutEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "设备id")
	private Long deviceId;
	@ApiModelProperty(value = "设备序列号")
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private String warnno;
	@ApiModelProperty(value = "名称")
	private String name;
	@ApiModelProperty(value = "类型 1=外接告警 2=告警输出")
	private Integer type;
	/**
	 * value is a string code, not a number: 1 triggers on a closed contact and 2 on an open one.
	 */
	@ApiModelProperty(value = "触发条件 1=闭合 2=断开")
	private String value;
	@ApiModelProperty(value = "开关 1=开 2=关")
	private String switchs;
	@ApiModelProperty(value = "状态 1=告警 0=正常")
	private Integer state;
	/**
	 * Being a primitive boolean, this field defaults to false and is never null, and Lombok names
	 * its getter isGenerateOrder. generateDelayTime is given in seconds.
	 */
	@ApiModelProperty(value = "是否自动生成工单")
	private boolean generateOrder;
	@ApiModelProperty(value = "生成工单延迟时间（秒）")
	private Integer generateDelayTime;
	@ApiModelProperty(value = "邮件通知 1=开启 0=关闭")
	private Integer emailSwitch;
	@ApiModelProperty(value = "短信通知 1=开启 0=关闭")
	private Integer smsSwitch;
	@ApiModelProperty(value = "创建时间")
	private Date createTime;
}
