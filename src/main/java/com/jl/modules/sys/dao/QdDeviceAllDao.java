package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceAllEntity;

/**
 * 搜索到的设备
 */
public interface QdDeviceAllDao extends BaseMapper<QdDeviceAllEntity> {

}
