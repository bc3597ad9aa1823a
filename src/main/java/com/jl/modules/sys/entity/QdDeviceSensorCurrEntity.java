/*
 * Holds one reading from a current transmitter attached to a device, stored in
 * qd_device_sensor_curr. Lombok @Data generates the accessors, and MyBatis-Plus maps the fields to
 * columns, with id as the key.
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
 * 电流变送器
 */
@TableName("qd_device_sensor_curr")
@Data
@ApiModel(description = "电流变送器表")
public class QdDeviceSensorCurrEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "端口号")
	private Integer pno;
	@ApiModelProperty(value = "类型")
	private Integer type;
	@ApiModelProperty(value = "电流")
	private String current;
	private Date createTime;
}
