/*
 * Maps one row of qd_device_air, the state and temperature thresholds of one air conditioner on a
 * device, identified by number.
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
 * 空调
 */
@TableName("qd_device_air")
@Data
@ApiModel(description = "空调表")
public class QdDeviceAirEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	/**
	 * powerStatus uses 1 for on and 2 for off, while status holds the operating mode. In status, 0
	 * means automatic, not off.
	 */
	@ApiModelProperty(value = "开关 1=开 2=关")
	private Integer powerStatus;
	@ApiModelProperty(value = "模式 0=自动 1=制冷 2=制热 3=送风")
	private Integer status;
	/**
	 * All temperatures are strings. Each mode has its own start and stop temperature, and both
	 * values of a pair must be parsed before they can be compared.
	 */
	@ApiModelProperty(value = "当前温度")
	private String currentTemp;
	@ApiModelProperty(value = "制冷开启温度")
	private String coolingTemp;
	@ApiModelProperty(value = "制冷停止温度")
	private String coolingStopTemp;
	@ApiModelProperty(value = "制热开启温度")
	private String heatingTemp;
	@ApiModelProperty(value = "制热停止温度")
	private String heatingStopTemp;
	private Date updateTime;
	private Date createTime;
}
