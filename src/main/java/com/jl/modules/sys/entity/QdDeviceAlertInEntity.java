/*
 * Maps one row of qd_device_alert_in, one alert input inside a device, labelled by warnno and
 * childWarnno.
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
 * 设备内部告警（告警输入）
 */
@TableName("qd_device_alert_in")
@Data
@ApiModel(description = "设备内部告警表")
public class QdDeviceAlertInEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "设备id")
	private Long deviceId;
	@ApiModelProperty(value = "设备序列号")
	private String serialNumber;
	@ApiModelProperty(value = "告警编号")
	private String warnno;
	@ApiModelProperty(value = "子编号")
	private String childWarnno;
	/**
	 * switchs is a string code that says whether the input is enabled (1 on, 2 off). It is
	 * separate from state, the integer alarm flag, where 1 means alarming and 0 means normal.
	 */
	@ApiModelProperty(value = "开关 1=开 2=关")
	private String switchs;
	@ApiModelProperty(value = "状态 1=告警 0=正常")
	private Integer state;
	@ApiModelProperty(value = "名称")
	private String name;
	@ApiModelProperty(value = "创建时间")
	private Date createTime;
}
