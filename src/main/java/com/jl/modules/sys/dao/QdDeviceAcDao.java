package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceAcEntity;

/**
 * 交流输入
 */
public interface QdDeviceAcDao extends BaseMapper<QdDeviceAcEntity> {

}
