/*
 * Maps one row of qd_device_alert_linkage, which links one alert row (alertType plus alertId) to
 * one target (linkageType plus linkageId) and the switch action to apply to it.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 告警联动：告警发生时操作设备输出口或告警输出，告警恢复时反向操作
 */
@TableName("qd_device_alert_linkage")
@Data
@ApiModel(description = "告警联动表")
public class QdDeviceAlertLinkageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "设备id")
	private Long deviceId;
	@ApiModelProperty(value = "设备序列号")
	private String serialNumber;
	@ApiModelProperty(value = "告警类型 1=内部告警")
	private Integer alertType;
	@ApiModelProperty(value = "告警行id")
	private Long alertId;
	/**
	 * linkageType decides how linkageId is read: 1 names a device output row and 2 an alarm
	 * output. operationType 1 opens the target and 2 closes it.
	 */
	@ApiModelProperty(value = "联动类型 1=输出口 2=告警输出")
	private Integer linkageType;
	@ApiModelProperty(value = "联动对象id")
	private Long linkageId;
	@ApiModelProperty(value = "操作 1=打开 2=关闭")
	private Integer operationType;
}
