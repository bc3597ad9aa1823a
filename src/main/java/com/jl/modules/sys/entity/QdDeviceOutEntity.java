/*
 * Maps one row of qd_device_out, one AC or DC output port of a device. It holds the commanded and
 * reported states, voltage and current with a current limit, and two statuses that are not
 * columns.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 设备输出口
 */
@TableName("qd_device_out")
@Data
@ApiModel(description = "设备输出口表")
public class QdDeviceOutEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "设备id")
	private Long deviceId;
	@ApiModelProperty(value = "设备序列号")
	private String serialNumber;
	@ApiModelProperty(value = "端口号")
	private Integer pno;
	@ApiModelProperty(value = "名称")
	private String name;
	@ApiModelProperty(value = "类型 1=交流 2=直流")
	private Integer type;
	/**
	 * status is the on/off setting (1 on, 2 off), while state is what the device reports, so the
	 * two may differ.
	 */
	@ApiModelProperty(value = "状态 1=开 2=关")
	private Integer status;
	@ApiModelProperty(value = "设备上报的状态")
	private Integer state;
	/**
	 * cella holds the voltage in V. elec and maxElec are strings and must be parsed to compare the
	 * current against its limit.
	 */
	@ApiModelProperty(value = "电压 V")
	private String cella;
	@ApiModelProperty(value = "电流")
	private String elec;
	@ApiModelProperty(value = "电流上限")
	private String maxElec;
	private Date createTime;
	private Date updateTime;
	@ApiModelProperty(value = "告警状态")
	@TableField(exist = false)
	private Integer alarmStatus;
	@ApiModelProperty(value = "断电状态")
	@TableField(exist = false)
	private Integer stealStatus;
}
