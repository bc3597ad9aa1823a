/*
 * Maps one row of qd_device_ac, one AC input of a device. type separates the main input from the
 * backup input, and acNo separates inputs of the same type.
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
 * 交流输入
 */
@TableName("qd_device_ac")
@Data
@ApiModel(description = "交流输入表")
public class QdDeviceAcEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "类型 1=主输入 2=备用输入")
	private Integer type;
	@ApiModelProperty(value = "路号")
	private Integer acNo;
	/**
	 * Voltage and current are strings, as are lower and upper, so they must be parsed into numbers
	 * before a reading can be checked against its bounds.
	 */
	@ApiModelProperty(value = "电压 V")
	private String voltage;
	@ApiModelProperty(value = "电流 A")
	private String elec;
	@ApiModelProperty(value = "状态 1=有电 0=断电")
	private Integer state;
	@ApiModelProperty(value = "电压下限")
	private String lower;
	@ApiModelProperty(value = "电压上限")
	private String upper;
	private Date updateTime;
	private Date createTime;
}
