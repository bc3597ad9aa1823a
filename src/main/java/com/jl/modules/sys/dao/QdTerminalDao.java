package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdTerminalEntity;

/**
 * 终端
 */
public interface QdTerminalDao extends BaseMapper<QdTerminalEntity> {

}
