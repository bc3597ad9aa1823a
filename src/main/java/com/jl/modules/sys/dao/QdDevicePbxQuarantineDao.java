package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDevicePbxQuarantineEntity;

/**
 * 端口隔离
 */
public interface QdDevicePbxQuarantineDao extends BaseMapper<QdDevicePbxQuarantineEntity> {

}
