/*
 * Maps the qd_large_screen table; only the id key is declared here.
 */
package com.jl.modules.sys.entity;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 大屏
 */
@TableName("qd_large_screen")
@Data
public class QdLargeScreenEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@TableId
	private Long id;
}
