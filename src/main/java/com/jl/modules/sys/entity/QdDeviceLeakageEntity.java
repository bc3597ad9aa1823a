/*
 * Maps one row of qd_device_leakage, one zero-sequence (leakage current) monitor on a device,
 * identified by number.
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
 * 零序检测
 */
@TableName("qd_device_leakage")
@Data
@ApiModel(description = "零序检测表")
public class QdDeviceLeakageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	@ApiModelProperty(value = "编号")
	private Integer number;
	/**
	 * elec is a whole number of milliamps, so a value such as 0.5 mA cannot be stored. state is
	 * the alarm flag: 1 alarm, 0 normal.
	 */
	@ApiModelProperty(value = "漏电电流 mA")
	private Integer elec;
	@ApiModelProperty(value = "状态 1=告警 0=正常")
	private Integer state;
	private Date updateTime;
	private Date createTime;
}
