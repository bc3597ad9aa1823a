/*
 * Maps one row of qd_device_meter_two, a three-phase meter reading of a device. It holds voltage
 * and current for phases A, B and C, total active and reactive power and energy, and voltage
 * bounds for each phase.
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
 * 三相电表
 */
@TableName("qd_device_meter_two")
@Data
@ApiModel(description = "三相电表表")
public class QdDeviceMeterTwoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	@ApiModelProperty(value = "状态")
	private Integer status;
	/**
	 * The suffixes One, Two and Three stand for phases A, B and C throughout, in both the readings
	 * and the Lower/Upper bounds. Unlike the single-phase meter, power here is active power.
	 */
	@ApiModelProperty(value = "A相电压")
	private Double voltageOne;
	@ApiModelProperty(value = "A相电流")
	private Double elecOne;
	@ApiModelProperty(value = "B相电压")
	private Double voltageTwo;
	@ApiModelProperty(value = "B相电流")
	private Double elecTwo;
	@ApiModelProperty(value = "C相电压")
	private Double voltageThree;
	@ApiModelProperty(value = "C相电流")
	private Double elecThree;
	@ApiModelProperty(value = "有功功率")
	private Double power;
	@ApiModelProperty(value = "无功功率")
	private Double noPower;
	@ApiModelProperty(value = "有功电量")
	private Double electricity;
	@ApiModelProperty(value = "无功电量")
	private Double noElectricity;
	/**
	 * Readings are Doubles but the bounds are Strings, so each bound must be parsed before
	 * comparing. For example, voltageOne 245.0 against voltageOneUpper "240" must first become
	 * 240.0.
	 */
	@ApiModelProperty(value = "A相电压下限")
	private String voltageOneLower;
	@ApiModelProperty(value = "A相电压上限")
	private String voltageOneUpper;
	@ApiModelProperty(value = "B相电压下限")
	private String voltageTwoLower;
	@ApiModelProperty(value = "B相电压上限")
	private String voltageTwoUpper;
	@ApiModelProperty(value = "C相电压下限")
	private String voltageThreeLower;
	@ApiModelProperty(value = "C相电压上限")
	private String voltageThreeUpper;
	private Date createTime;
}
