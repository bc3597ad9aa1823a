/*
 * Maps one row of qd_device_fan, one fan on a device, numbered by setno, with its speed and the
 * temperature band it works in.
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
 * 风扇
 */
@TableName("qd_device_fan")
@Data
@ApiModel(description = "风扇表")
public class QdDeviceFanEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "风扇号")
	private Integer setno;
	/**
	 * switchs controls the strobe light (1 on, 2 off), not the fan. The fan is turned off through
	 * status 3, and 0 to 2 select low, medium and high speed.
	 */
	@ApiModelProperty(value = "频闪灯 1=开 2=关")
	private Integer switchs;
	@ApiModelProperty(value = "转速 0=低 1=中 2=高 3=关")
	private Integer status;
	@ApiModelProperty(value = "温度下限")
	private String lower;
	@ApiModelProperty(value = "温度上限")
	private String upper;
	private Date createTime;
}
