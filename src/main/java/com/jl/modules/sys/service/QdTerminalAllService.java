/*
 * Declares a MyBatis-Plus service for QdTerminalAllEntity records that adds only a paged query.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdTerminalAllEntity;

import java.util.Map;

public interface QdTerminalAllService extends IService<QdTerminalAllEntity> {

    PageUtils queryPage(Map<String, Object> params);
}
