package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceAlertLinkageEntity;

/**
 * 告警联动
 */
public interface QdDeviceAlertLinkageDao extends BaseMapper<QdDeviceAlertLinkageEntity> {

}
