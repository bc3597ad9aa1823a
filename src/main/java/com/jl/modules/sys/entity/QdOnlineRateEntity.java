/*
 * Maps the qd_online_rate table; only the id key is declared here.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 在线率
 */
@TableName("qd_online_rate")
@Data
public class QdOnlineRateEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
}
