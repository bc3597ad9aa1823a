/*
 * Holds one snapshot of a solar charge controller attached to a device, stored in
 * qd_device_solar_energy. Live measurements (voltages, currents, energy totals, temperature) sit
 * beside configured thresholds (over-voltage, recovery, under-voltage, voltage limits).
 * Measurements and thresholds are mostly text, while codes and the delay are integers.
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
 * 太阳能
 */
@TableName("qd_device_solar_energy")
@Data
@ApiModel(description = "太阳能表")
public class QdDeviceSolarEnergyEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	@ApiModelProperty(value = "通讯状态")
	private Integer comStatus;
	@ApiModelProperty(value = "电池电压")
	private String voltage;
	@ApiModelProperty(value = "光伏电压")
	private String pvVoltage;
	@ApiModelProperty(value = "放电电压")
	private String dischargeVoltage;
	@ApiModelProperty(value = "充电电流")
	private String chargeElec;
	@ApiModelProperty(value = "放电电流")
	private String dischargeElec;
	@ApiModelProperty(value = "总发电量")
	private String totalGeneration;
	@ApiModelProperty(value = "总放电量")
	private String totalDischarge;
	@ApiModelProperty(value = "温度")
	private String temp;
	@ApiModelProperty(value = "状态")
	private Integer status;
	@ApiModelProperty(value = "过压电压")
	private String overVoltage;
	@ApiModelProperty(value = "恢复电压")
	private String recoveryVoltage;
	@ApiModelProperty(value = "欠压电压")
	private String dischargingVoltage;
	@ApiModelProperty(value = "类型")
	private Integer type;
	@ApiModelProperty(value = "电池类型")
	private Integer grade;
	@ApiModelProperty(value = "发电延时")
	private Integer generationDelayed;
	@ApiModelProperty(value = "光伏电流")
	private String pvElec;
	@ApiModelProperty(value = "电压下限")
	private String lower;
	@ApiModelProperty(value = "电压上限")
	private String upper;
	private Date createTime;
}
