/*
 * Maps one row of qd_device_circuit_breaker, the switch state and electrical readings of one smart
 * breaker on a device, identified by number.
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
 * 智能空开
 */
@TableName("qd_device_circuit_breaker")
@Data
@ApiModel(description = "智能空开表")
public class QdDeviceCircuitBreakerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	/**
	 * status is 1 when the breaker is closed and 2 when it is open. Voltage, current and power (V,
	 * A, W) are strings and need parsing before any arithmetic.
	 */
	@ApiModelProperty(value = "状态 1=合闸 2=分闸")
	private Integer status;
	@ApiModelProperty(value = "电压 V")
	private String voltage;
	@ApiModelProperty(value = "电流 A")
	private String elec;
	@ApiModelProperty(value = "功率 W")
	private String power;
	private Date updateTime;
	private Date createTime;
}
