/*
 * Maps one row of qd_device_ipc, one network camera found by a device, recorded with its IP and
 * MAC address and the time it was saved.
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
 * 设备搜索到的IPC
 */
@TableName("qd_device_ipc")
@Data
@ApiModel(description = "设备IPC表")
public class QdDeviceIPCEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	/**
	 * ip and mac are plain strings, and this class applies no format checks to them.
	 */
	@ApiModelProperty(value = "IP地址")
	private String ip;
	@ApiModelProperty(value = "MAC地址")
	private String mac;
	private Date createTime;
}
