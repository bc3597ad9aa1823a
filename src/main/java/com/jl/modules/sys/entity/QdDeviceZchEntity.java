/*
 * Holds the state of one auto-recloser on a device, stored in qd_device_zch. It records the switch
 * position, voltage and current, a lightning-strike counter, and the configured voltage limits.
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
 * 重合闸
 */
@TableName("qd_device_zch")
@Data
@ApiModel(description = "重合闸表")
public class QdDeviceZchEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	@ApiModelProperty(value = "状态 1=合闸 2=分闸")
	private Integer type;
	@ApiModelProperty(value = "电压 V")
	private String cella;
	@ApiModelProperty(value = "电流")
	private String elec;
	@ApiModelProperty(value = "雷击次数")
	private Integer hitCount;
	@ApiModelProperty(value = "电压下限")
	private String cellaMin;
	@ApiModelProperty(value = "电压上限")
	private String cellaMax;
	private Date updateTime;
	private Date createTime;
}
