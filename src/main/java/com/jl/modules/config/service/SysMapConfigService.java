/*
 * The contract for map settings, listing the stored map configurations.
 */
package com.jl.modules.config.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.config.entity.SysMapConfigEntity;

import java.util.List;

/**
 * 地图配置
 */
public interface SysMapConfigService extends IService<SysMapConfigEntity> {

    List<SysMapConfigEntity> getMapConfig();
}
