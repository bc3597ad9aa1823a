/*
 * Maps one row of qd_device_electric, the readings of one battery on a device, identified by
 * number.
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
 * 电池
 */
@TableName("qd_device_electric")
@Data
@ApiModel(description = "电池表")
public class QdDeviceElectricEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	/**
	 * Voltage and current are strings, but capacity (percent) and temperature (°C) are integers,
	 * so fractional capacity or temperature values cannot be stored.
	 */
	@ApiModelProperty(value = "电压 V")
	private String voltage;
	@ApiModelProperty(value = "电流 A")
	private String elec;
	@ApiModelProperty(value = "容量 %")
	private Integer capacity;
	@ApiModelProperty(value = "温度 ℃")
	private Integer temp;
	/**
	 * Here 0 means fault, not idle. The other codes are 1 charging, 2 discharging and 3 float
	 * charging.
	 */
	@ApiModelProperty(value = "状态 1=充电 2=放电 3=浮充 0=故障")
	private Integer status;
	private Date updateTime;
	private Date createTime;
}
