/*
 * Maps one row of qd_device_mac, the MAC and IP binding of one port on a device. alarmStatus is
 * not a column and holds a value only when a caller fills it.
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
 * MAC绑定
 */
@TableName("qd_device_mac")
@Data
@ApiModel(description = "MAC绑定表")
public class QdDeviceMacEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "端口")
	private Integer port;
	/**
	 * A hyphen in macAddress means nothing is bound to the port. type is 1 when bound and 0 when
	 * not.
	 */
	@ApiModelProperty(value = "MAC地址，- 为无")
	private String macAddress;
	@ApiModelProperty(value = "IP地址")
	private String ipAddress;
	@ApiModelProperty(value = "1=绑定 0=未绑定")
	private Integer type;
	@ApiModelProperty(value = "告警状态")
	@TableField(exist = false)
	private Integer alarmStatus;
	private Date createTime;
}
