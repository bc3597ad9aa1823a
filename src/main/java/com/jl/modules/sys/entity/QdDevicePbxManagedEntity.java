/*
 * Maps one row of qd_device_pbx_managed, one interface of a managed switch, identified by pbxIp
 * and the interface index in link, with its name, speed, PoE and admin state.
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
 * 网管交换机端口
 */
@TableName("qd_device_pbx_managed")
@Data
@ApiModel(description = "网管交换机端口表")
public class QdDevicePbxManagedEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "交换机IP")
	private String pbxIp;
	@ApiModelProperty(value = "接口索引")
	private Integer link;
	@ApiModelProperty(value = "接口名称")
	private String linkName;
	/**
	 * speed is in bits per second and stored as a string, for example "1000000000" for a gigabit
	 * port. poeStatus and status both use 1 for on and 2 for off. The row keeps only updateTime,
	 * with no createTime.
	 */
	@ApiModelProperty(value = "速率 bps")
	private String speed;
	@ApiModelProperty(value = "POE 1=开 2=关")
	private Integer poeStatus;
	@ApiModelProperty(value = "接口管理状态 1=开 2=关")
	private Integer status;
	@ApiModelProperty(value = "告警状态")
	@TableField(exist = false)
	private Integer alarmStatus;
	private Date updateTime;
}
