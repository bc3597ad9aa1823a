/*
 * Holds one maintenance work order raised from an alarm, stored in qd_work_order. It ties the
 * order to a device, an alarm and an assignee, and it records status, dispatch mode and timing.
 * The fields from accountName onward have exist = false, so they are filled only for display and
 * never written to the table.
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
 * 工单
 */
@TableName("qd_work_order")
@Data
@ApiModel(description = "工单表")
public class QdWorkOrderEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	@ApiModelProperty(value = "工单号")
	private String orderNo;
	@ApiModelProperty(value = "设备id")
	private Long deviceId;
	@ApiModelProperty(value = "设备序列号")
	private String deviceSn;
	@ApiModelProperty(value = "告警id")
	private Long alertId;
	/**
	 * alertType selects which table this id belongs to: 1 for internal alarms and 2 for external
	 * alarms.
	 */
	@ApiModelProperty(value = "告警来源id（内部告警或外部告警的行id）")
	private Long alertSubId;
	@ApiModelProperty(value = "告警类型 1=内部告警 2=外部告警")
	private Integer alertType;
	@ApiModelProperty(value = "类型")
	private Integer type;
	/**
	 * The numbering does not follow the workflow order: 1 is unprocessed, 2 is completed and 3 is
	 * processed.
	 */
	@ApiModelProperty(value = "状态 1=未处理 2=已完成 3=已处理")
	private Integer status;
	/**
	 * The dispatch mode is 1 for assigned and 2 for grabbed (claimed by a worker).
	 */
	@ApiModelProperty(value = "派单方式 1=指派 2=抢单")
	private Integer orderType;
	@ApiModelProperty(value = "维护人员id")
	private Long accountId;
	@ApiModelProperty(value = "告警时间")
	private Date alertMessageTime;
	@ApiModelProperty(value = "创建时间")
	private Date createTime;
	@ApiModelProperty(value = "完成时间")
	private Date finishTime;
	/**
	 * The time taken is stored as text, not as a number of seconds.
	 */
	@ApiModelProperty(value = "耗时")
	private String takenTime;
	/**
	 * The assignee's name is not a column, so it must be filled by joining on accountId.
	 */
	@TableField(exist = false)
	private String accountName;
	/**
	 * These are text forms of createTime and finishTime, filled only for display.
	 */
	@TableField(exist = false)
	private String createTimeStr;
	@TableField(exist = false)
	private String finishTimeStr;
	@TableField(exist = false)
	private String ip;
	@TableField(exist = false)
	private String regionName;
	@TableField(exist = false)
	private String address;
	@TableField(exist = false)
	private String alertName;
	/**
	 * Because describe is not a column here, the keyword quoting used in the file entity is not
	 * needed.
	 */
	@TableField(exist = false)
	private String describe;
}
