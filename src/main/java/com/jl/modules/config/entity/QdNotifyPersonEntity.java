/*
 * One row of qd_notify_person links one alert notify to one person. When rows are added through
 * link() in QdNotifyPersonServiceImpl, each pair appears once.
 */
package com.jl.modules.config.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 通知用户与告警通知的关联
 */
@Data
@TableName("qd_notify_person")
public class QdNotifyPersonEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
	//告警通知id
	private Long notifyId;
	//通知用户id
	private Long personId;
}
