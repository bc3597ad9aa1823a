/*
 * Copies request parameters and normalises page and limit, which default to 1 and 10. It adds an
 * offset for hand-written SQL and builds the MyBatis-Plus Page from the same two values, so both
 * paging styles agree.
 */
package com.jl.common.utils;

import com.baomidou.mybatisplus.plugins.Page;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 查询参数：读取 page、limit，并放入自定义 SQL 用的 offset
 */
public class Query<T> extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;
	private Page<T> page;
	//当前页码
	private int currPage = 1;
	//每页条数
	private int limit = 10;

	public Query(Map<String, Object> params) {
		this.putAll(params);
		// A value that is not an integer string makes parseInt throw NumberFormatException.
		if (params.get("page") != null) {
			currPage = Integer.parseInt(params.get("page").toString());
		}
		if (params.get("limit") != null) {
			limit = Integer.parseInt(params.get("limit").toString());
		}
		// Page 3 with limit 10 gives offset (3-1)*10 = 20.
		this.put("offset", (currPage - 1) * limit);
		// Overwrites the copied entries with the parsed ints, so a string "3" from the request
		// becomes the Integer 3.
		this.put("page", currPage);
		this.put("limit", limit);
		this.page = new Page<>(currPage, limit);
	}

	public Page<T> getPage() {
		return page;
	}

	public int getCurrPage() {
		return currPage;
	}

	public int getLimit() {
		return limit;
	}
}
