package com.jl.modules.config.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.config.entity.SysIpListEntity;

/**
 * 黑白名单
 */
public interface SysIpListService extends IService<SysIpListEntity> {

}
