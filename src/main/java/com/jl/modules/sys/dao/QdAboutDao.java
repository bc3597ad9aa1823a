package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdAboutEntity;

/**
 * 关于我们
 */
public interface QdAboutDao extends BaseMapper<QdAboutEntity> {

}
