/*
 * Holds one reading from a voltage transmitter attached to a device, stored in
 * qd_device_sensor_vol. Unlike the current reading, this row also carries a state code.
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
 * 电压变送器
 */
@TableName("qd_device_sensor_vol")
@Data
@ApiModel(description = "电压变送器表")
public class QdDeviceSensorVolEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "端口号")
	private Integer pno;
	@ApiModelProperty(value = "类型")
	private Integer type;
	@ApiModelProperty(value = "电压")
	private String vol;
	@ApiModelProperty(value = "状态")
	private Integer state;
	private Date createTime;
}
