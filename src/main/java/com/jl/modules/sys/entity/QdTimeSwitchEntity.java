/*
 * Holds the timed-switch setting for one output port on a device, stored in qd_time_switch. The
 * row is keyed by device and port number, and it carries the output's display name.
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
 * 输出定时
 */
@TableName("qd_time_switch")
@Data
@ApiModel(description = "输出定时表")
public class QdTimeSwitchEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "端口号")
	private Integer pno;
	@ApiModelProperty(value = "输出名称")
	private String objectName;
	private Date updateTime;
	private Date createTime;
}
