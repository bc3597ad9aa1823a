/*
 * Maps one row of qd_device_camera, a camera registered on a device, with the address and login
 * details used to reach it.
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
 * 设备的摄像头
 */
@TableName("qd_device_camera")
@Data
@ApiModel(description = "设备摄像头表")
public class QdDeviceCameraEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	private Long deviceId;
	private String serialNumber;
	/**
	 * ip holds the camera's own address, while deviceId and serialNumber identify the device it
	 * belongs to.
	 */
	private String ip;
	@ApiModelProperty(value = "摄像头名称")
	private String cameraName;
	private String userName;
	private String passWord;
	private Date createTime;
}
