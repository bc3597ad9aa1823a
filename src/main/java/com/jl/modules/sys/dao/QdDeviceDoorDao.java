package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdDeviceDoorEntity;

/**
 * 箱门
 */
public interface QdDeviceDoorDao extends BaseMapper<QdDeviceDoorEntity> {

}
