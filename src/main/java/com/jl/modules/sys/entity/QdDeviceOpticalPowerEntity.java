/*
 * Maps one row of qd_device_optical_power, the optical power of one terminal of a device, with a
 * warning band and an alarm band, each given as a min and a max. alarmStatus is not a column.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 光功率
 */
@TableName("qd_device_optical_power")
@Data
@ApiModel(description = "光功率表")
public class QdDeviceOpticalPowerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "端子号")
	private String port;
	/**
	 * rs is a string code: "0" means receive and "1" means transmit.
	 */
	@ApiModelProperty(value = "0=收 1=发")
	private String rs;
	/**
	 * nowValue and all four limits are strings, so they must be parsed before the current value
	 * can be tested against either band.
	 */
	@ApiModelProperty(value = "当前值")
	private String nowValue;
	@ApiModelProperty(value = "预警最大值")
	private String earlyWarningValueMax;
	@ApiModelProperty(value = "预警最小值")
	private String earlyWarningValueMin;
	@ApiModelProperty(value = "告警最大值")
	private String alarmValueMax;
	@ApiModelProperty(value = "告警最小值")
	private String alarmValueMin;
	@ApiModelProperty(value = "告警状态")
	@TableField(exist = false)
	private Integer alarmStatus;
}
