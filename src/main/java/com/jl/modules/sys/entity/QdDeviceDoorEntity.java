/*
 * Maps one row of qd_device_door, the lock and sensor state of one cabinet door on a device,
 * numbered by setno.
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
 * 箱门
 */
@TableName("qd_device_door")
@Data
@ApiModel(description = "箱门表")
public class QdDeviceDoorEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "门号")
	private Integer setno;
	/**
	 * The two flags use different codes. The lock uses 1 for open and 2 for closed, while the door
	 * sensor uses 1 for open and 0 for closed.
	 */
	@ApiModelProperty(value = "门锁 1=开 2=关")
	private Integer switchs;
	@ApiModelProperty(value = "门磁 1=开 0=关")
	private Integer state;
	private Date updateTime;
	private Date createTime;
}
