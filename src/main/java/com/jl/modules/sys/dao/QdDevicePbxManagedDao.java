package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDevicePbxManagedEntity;

/**
 * 网管交换机端口
 */
public interface QdDevicePbxManagedDao extends BaseMapper<QdDevicePbxManagedEntity> {

}
