/*
 * Maps one row of qd_device_rate, the settings of one serial port of a device, identified by
 * mcuNumber. It holds the line parameters plus an IP, a port and an IP mode.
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
 * 串口设置
 */
@TableName("qd_device_rate")
@Data
@ApiModel(description = "串口设置表")
public class QdDeviceRateEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "串口号")
	private Integer mcuNumber;
	/**
	 * rate is the baud rate, for example 9600. dataType, stopType, checkType and flowType are
	 * integer codes whose meanings are not defined in this class.
	 */
	@ApiModelProperty(value = "波特率")
	private Integer rate;
	@ApiModelProperty(value = "数据位")
	private Integer dataType;
	@ApiModelProperty(value = "停止位")
	private Integer stopType;
	@ApiModelProperty(value = "校验位")
	private Integer checkType;
	@ApiModelProperty(value = "流控")
	private Integer flowType;
	@ApiModelProperty(value = "IP")
	private String ip;
	@ApiModelProperty(value = "端口")
	private Integer port;
	@ApiModelProperty(value = "IP模式")
	private Integer type;
	private Date createTime;
}
