package com.jl.modules.config.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.baomidou.mybatisplus.plugins.pagination.Pagination;
import com.jl.modules.config.entity.QdAlertPersonEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 通知用户
 */
public interface QdAlertPersonDao extends BaseMapper<QdAlertPersonEntity> {

	/**
	 * 通知用户（含姓名、手机、邮箱）；params 可选：notifyId 已关联该通知，notNotifyId 未关联该通知，excludeId 排除该用户
	 */
	List<Map<String, Object>> queryPersonPage(Pagination page, @Param("params") Map<String, Object> params);

	/**
	 * 尚未设置为通知用户的后台用户，userType 1=后台用户 2=APP用户
	 */
	List<Map<String, Object>> getNotInPersonList(Pagination page, @Param("userType") int userType);

	/**
	 * 修改通知渠道开关，type 1=邮件 2=短信
	 */
	int updateSwitch(@Param("id") long id, @Param("type") int type, @Param("status") boolean status);
}
