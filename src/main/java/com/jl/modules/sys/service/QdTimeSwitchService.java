/*
 * Declares a MyBatis-Plus service for QdTimeSwitchEntity records with a paged query and an insert
 * that reports success as a boolean.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdTimeSwitchEntity;

import java.util.Map;

public interface QdTimeSwitchService extends IService<QdTimeSwitchEntity> {

    PageUtils queryPage(Map<String, Object> params);

    boolean insertTimeSwitch(QdTimeSwitchEntity timeSwitchEntity);
}
