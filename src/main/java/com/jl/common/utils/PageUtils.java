/*
 * Paging holder sent to the front end, filled either from explicit counts or from a Mybatis-plus
 * Page, plus a static helper that slices an in-memory list into one page.
 */
package com.jl.common.utils;

import com.baomidou.mybatisplus.plugins.Page;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 分页单元工具类（返回前端数据）
 */
@Getter
@Setter
@NoArgsConstructor
public class PageUtils implements Serializable {
	private static final long serialVersionUID = 1L;
	//总记录数
	private int totalCount;
	//每页记录数
	private int pagesize = 10;
	//总页数
	private int totalPage;
	//当前页数
	private int page = 1;
	//列表数据
	private List<?> list;
	
	/**
	 * 分页
	 * @param list        列表数据
	 * @param totalCount  总记录数
	 * @param pageSize    每页记录数
	 * @param page        当前页数
	 */
	public PageUtils(List<?> list, int totalCount, int pageSize, int page) {
		this.list = list;
		this.totalCount = totalCount;
		this.pagesize = pageSize;
		this.page = page;
		// Total pages round up: 25 records at 10 per page give ceil(2.5) = 3.
		this.totalPage = (int)Math.ceil((double)totalCount/pageSize);
	}

	/**
	 * 分页
	 * @param page Mybatis-plus分页
	 */
	public PageUtils(Page<?> page) {
		this.list = page.getRecords();
		this.totalCount = (int) page.getTotal();
		this.pagesize = page.getSize();
		this.page = page.getCurrent();
		this.totalPage = (int) page.getPages();
	}

	public List<?> getList() {
		return list;
	}

	public static <T> List<T> listPage(Integer pageIndex, Integer pageSize, List<T> list) {
		// Page 0 is treated as page 1.
		if (pageIndex .equals(0)){
			pageIndex = 1;
		}
		int totalRecord = list.size();
		Integer totalPage = totalRecord % pageSize;
		if(totalPage>0){
			totalPage = totalRecord/pageSize+1;
		}else{
			totalPage = totalRecord/pageSize;
		}
		// Requests past the last page are clamped to it: 23 items, pageSize 10 and pageIndex 5
		// give totalPage 3 and the slice from index 20 to 23.
		Integer currentPage = totalPage < pageIndex ? totalPage : pageIndex;
		// 空列表时总页数为0，避免出现负的起始下标
		if (currentPage < 1) {
			currentPage = 1;
		}
		int fromIndex = pageSize * (currentPage - 1);
		int toIndex = (pageSize * currentPage) > totalRecord ? totalRecord
				: pageSize * currentPage;
		// subList returns a view backed by the caller's list, not a copy.
		return list.subList(fromIndex,toIndex);
	}
}
