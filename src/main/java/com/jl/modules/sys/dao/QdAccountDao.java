package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdAccountEntity;

/**
 * 维护人员
 */
public interface QdAccountDao extends BaseMapper<QdAccountEntity> {

}
