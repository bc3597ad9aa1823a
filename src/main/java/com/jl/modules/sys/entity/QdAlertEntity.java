/*
 * Maps one row of qd_alert, an alert raised for a device, and Lombok generates its accessors,
 * equals, hashCode and toString. The five fields marked exist = false are kept out of the mapped
 * columns, so they hold values only when a query or a caller fills them for display.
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
 * 告警信息
 */
@TableName("qd_alert")
@Data
@ApiModel(description = "告警信息表")
public class QdAlertEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "设备id")
	private Long deviceId;
	@ApiModelProperty(value = "设备序列号")
	private String deviceSn;
	/**
	 * alertType says what kind of source row alertId names: 1 for an internal alert, 2 for an
	 * external one. The pair together locates the source.
	 */
	@ApiModelProperty(value = "告警类型 1=内部告警 2=外部告警")
	private Integer alertType;
	@ApiModelProperty(value = "告警来源id（内部告警或外部告警的行id）")
	private Long alertId;
	@ApiModelProperty(value = "状态 1=未处理 2=设备已恢复 3=已处理")
	private Integer status;
	@ApiModelProperty(value = "类型")
	private Integer type;
	@ApiModelProperty(value = "告警时间")
	private Date createTime;
	@ApiModelProperty(value = "处理时间")
	private Date disposeTime;
	@ApiModelProperty(value = "分组名称")
	@TableField(exist = false)
	private String regionName;
	@ApiModelProperty(value = "设备IP")
	@TableField(exist = false)
	private String ip;
	@ApiModelProperty(value = "设备地址")
	@TableField(exist = false)
	private String address;
	@ApiModelProperty(value = "告警名称")
	@TableField(exist = false)
	private String alertName;
	@ApiModelProperty(value = "告警描述")
	@TableField(exist = false)
	private String describe;
}
