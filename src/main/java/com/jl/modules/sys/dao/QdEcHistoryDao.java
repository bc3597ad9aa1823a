package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdEcHistoryEntity;

/**
 * 电压电流历史
 */
public interface QdEcHistoryDao extends BaseMapper<QdEcHistoryEntity> {

}
