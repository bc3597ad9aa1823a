/*
 * Maps one row of qd_device_kwh, the accumulated energy in kWh for one numbered entry of a device.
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
 * 电量统计
 */
@TableName("qd_device_kwh")
@Data
@ApiModel(description = "电量统计表")
public class QdDeviceKwhEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	/**
	 * kwh is a Double, so totals summed across rows are subject to floating point rounding.
	 */
	@ApiModelProperty(value = "电量 kWh")
	private Double kwh;
	private Date updateTime;
	private Date createTime;
}
