/*
 * Holds one managed terminal such as a camera, stored in qd_terminal. It records the terminal's
 * network identity, its brand code and its region. It is tied to a device by both deviceId and
 * that device's serialNumber.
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
 * 终端（摄像头等）
 */
@TableName("qd_terminal")
@Data
@ApiModel(description = "终端表")
public class QdTerminalEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private String ipAddress;
	private String macAddress;
	@ApiModelProperty(value = "型号")
	private String model;
	private String name;
	@ApiModelProperty(value = "终端类型")
	private String terminalType;
	private String address;
	@ApiModelProperty(value = "绑定设备的序列号")
	private String serialNumber;
	@ApiModelProperty(value = "品牌 1=海康 2=大华 3=宇视")
	private Integer type;
	@ApiModelProperty(value = "巡检状态")
	private Integer patrol;
	private Long regionId;
	@ApiModelProperty(value = "绑定设备id")
	private Long deviceId;
	@ApiModelProperty(value = "状态 1=在线")
	private Integer status;
	private Date createTime;
}
