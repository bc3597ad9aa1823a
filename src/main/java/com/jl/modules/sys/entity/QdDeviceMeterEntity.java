/*
 * Maps one row of qd_device_meter, one reading of a single-phase power meter on a device, with
 * every electrical value held as a Double.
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
 * 电表
 */
@TableName("qd_device_meter")
@Data
@ApiModel(description = "电表表")
public class QdDeviceMeterEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	@ApiModelProperty(value = "状态")
	private Integer status;
	@ApiModelProperty(value = "电压")
	private Double voltage;
	@ApiModelProperty(value = "电流")
	private Double elec;
	@ApiModelProperty(value = "频率")
	private Double frequency;
	@ApiModelProperty(value = "有功功率")
	private Double havePower;
	@ApiModelProperty(value = "无功功率")
	private Double noPower;
	/**
	 * havePower is active power, noPower is reactive power and power is apparent power. The values
	 * are stored as reported, not computed here. By the usual definition the power factor is
	 * active over apparent power, so 800 W over 1000 VA gives 0.8.
	 */
	@ApiModelProperty(value = "视在功率")
	private Double power;
	@ApiModelProperty(value = "功率因数")
	private Double factor;
	@ApiModelProperty(value = "电量")
	private Double electricity;
	private Date createTime;
}
