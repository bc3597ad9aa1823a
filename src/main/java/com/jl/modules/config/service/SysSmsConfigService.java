/*
 * The contract for SMS gateway settings: listing configurations and saving one entity.
 */
package com.jl.modules.config.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.config.entity.SysSmsConfigEntity;

import java.util.List;

/**
 * 短信配置
 */
public interface SysSmsConfigService extends IService<SysSmsConfigEntity> {

    List<SysSmsConfigEntity> getSmsConfig();

    boolean saveSmsConfig(SysSmsConfigEntity entity);
}
