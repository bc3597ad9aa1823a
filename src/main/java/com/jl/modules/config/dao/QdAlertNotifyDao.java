package com.jl.modules.config.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.baomidou.mybatisplus.plugins.pagination.Pagination;
import com.jl.modules.config.entity.QdAlertNotifyEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 告警通知
 */
public interface QdAlertNotifyDao extends BaseMapper<QdAlertNotifyEntity> {

	/**
	 * 告警通知列表，checked 表示该通知用户是否已关联
	 */
	List<Map<String, Object>> getPageByPerson(Pagination page, @Param("personId") int personId);

	/**
	 * 修改通知渠道开关，type 1=邮件 2=短信；id 为空时修改全部
	 */
	int updateSwitch(@Param("id") Long id, @Param("type") int type, @Param("status") boolean status);
}
