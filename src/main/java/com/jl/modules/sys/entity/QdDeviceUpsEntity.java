/*
 * Holds the latest state of one UPS on a device, stored in qd_device_ups. Voltages are text, while
 * load, battery capacity and temperature are integers. updateTime sits beside createTime, so a row
 * can be refreshed in place.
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
 * UPS
 */
@TableName("qd_device_ups")
@Data
@ApiModel(description = "UPS表")
public class QdDeviceUpsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	@ApiModelProperty(value = "状态 1=市电 2=电池 0=故障")
	private Integer status;
	@ApiModelProperty(value = "输入电压 V")
	private String inputVoltage;
	@ApiModelProperty(value = "输出电压 V")
	private String outputVoltage;
	@ApiModelProperty(value = "负载 %")
	private Integer loadRate;
	@ApiModelProperty(value = "电池电压 V")
	private String batteryVoltage;
	@ApiModelProperty(value = "电池容量 %")
	private Integer batteryCapacity;
	@ApiModelProperty(value = "温度 ℃")
	private Integer temp;
	private Date updateTime;
	private Date createTime;
}
