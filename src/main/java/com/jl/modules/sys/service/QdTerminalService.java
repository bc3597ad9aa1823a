/*
 * Contract for terminal records: the base MyBatis-Plus service plus a paged query driven by a
 * parameter map.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdTerminalEntity;

import java.util.Map;

/**
 * 终端
 */
public interface QdTerminalService extends IService<QdTerminalEntity> {

    PageUtils queryPage(Map<String, Object> params);
}
