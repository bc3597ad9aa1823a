/*
 * Maps one row of qd_device_ip, the network settings of a device: its own address, mask, gateway
 * and port, plus the TCP server it connects to.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 设备IP地址
 */
@TableName("qd_device_ip")
@Data
@ApiModel(description = "设备IP地址表")
public class QdDeviceIpEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "设备id")
	private Long deviceId;
	@ApiModelProperty(value = "设备序列号")
	private String serialNumber;
	@ApiModelProperty(value = "设备IP")
	private String ip;
	@ApiModelProperty(value = "子网掩码")
	private String netmask;
	@ApiModelProperty(value = "网关")
	private String broadcast;
	/**
	 * Both ports are strings and must be parsed before they can be used as numbers. serverIp and
	 * serverPort name the TCP server.
	 */
	@ApiModelProperty(value = "设备端口")
	private String port;
	@ApiModelProperty(value = "TCP服务器IP")
	private String serverIp;
	@ApiModelProperty(value = "TCP服务器端口")
	private String serverPort;
}
