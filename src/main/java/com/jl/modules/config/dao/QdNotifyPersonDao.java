package com.jl.modules.config.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.config.entity.QdNotifyPersonEntity;

/**
 * 通知用户与告警通知的关联
 */
public interface QdNotifyPersonDao extends BaseMapper<QdNotifyPersonEntity> {

}
