package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.QdTerminalAllEntity;

/**
 * 搜索到的终端
 */
public interface QdTerminalAllDao extends BaseMapper<QdTerminalAllEntity> {

}
