/*
 * Maps one row of qd_device_pbx, one port of a switch attached to a device, with its connection
 * and port state, its counters and a non-column alarmStatus.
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
 * 设备交换机端口
 */
@TableName("qd_device_pbx")
@Data
@ApiModel(description = "设备交换机端口表")
public class QdDevicePbxEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "端口名称")
	private String pbxName;
	@ApiModelProperty(value = "交换机IP")
	private String pbxIp;
	@ApiModelProperty(value = "端口号")
	private Integer link;
	/**
	 * linkStatus uses 1 and 0 for connected and not connected, while status uses 1 and 2 for the
	 * port being on and off, so the two fields use different codes.
	 */
	@ApiModelProperty(value = "连接状态 1=已连接 0=未连接")
	private Integer linkStatus;
	@ApiModelProperty(value = "端口状态 1=开 2=关")
	private Integer status;
	/**
	 * pbxData holds the port counters as one raw string.
	 */
	@ApiModelProperty(value = "端口计数")
	private String pbxData;
	@ApiModelProperty(value = "告警状态")
	@TableField(exist = false)
	private Integer alarmStatus;
	private Date createTime;
	private Date updateTime;
}
