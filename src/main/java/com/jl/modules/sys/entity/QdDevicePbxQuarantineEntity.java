/*
 * Maps one row of qd_device_pbx_quarantine, a port isolation entry for one switch port of a
 * device.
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
 * 端口隔离
 */
@TableName("qd_device_pbx_quarantine")
@Data
@ApiModel(description = "端口隔离表")
public class QdDevicePbxQuarantineEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "端口号")
	private Integer link;
	@ApiModelProperty(value = "隔离信息")
	private String linkInfo;
	@ApiModelProperty(value = "状态")
	private Integer status;
	/**
	 * type separates the two kinds: 1 is an uplink (protocol) port and 2 a downlink (physical
	 * isolation) port. linkInfo carries the isolation details as text.
	 */
	@ApiModelProperty(value = "类型 1=上联口（协议端口） 2=下联口（物理隔离）")
	private Integer type;
	private Date createTime;
}
