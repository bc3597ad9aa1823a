/*
 * Maps one row of qd_device_rain, one rain and light sensor on a device, identified by number,
 * with its readings and tuning values.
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
 * 雨量检测
 */
@TableName("qd_device_rain")
@Data
@ApiModel(description = "雨量检测表")
public class QdDeviceRainEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	/**
	 * comStatus is the sensor's communication state. Rainfall, light and the two tuning values are
	 * strings, and this class does not parse them.
	 */
	@ApiModelProperty(value = "通讯状态")
	private Integer comStatus;
	@ApiModelProperty(value = "雨量")
	private String rainfall;
	@ApiModelProperty(value = "光照")
	private String light;
	@ApiModelProperty(value = "雨量灵敏度")
	private String rainfallSensitivity;
	@ApiModelProperty(value = "光照偏差")
	private String lightDeviation;
	private Date createTime;
}
