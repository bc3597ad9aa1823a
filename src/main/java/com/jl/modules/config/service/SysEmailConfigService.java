/*
 * The contract for email settings: reading the configuration rows and saving one entity.
 */
package com.jl.modules.config.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.config.entity.SysEmailConfigEntity;

import java.util.List;

/**
 * 邮件配置
 */
public interface SysEmailConfigService extends IService<SysEmailConfigEntity> {

    /**
     * Returns the email configuration rows.
     */
    List<SysEmailConfigEntity> getEmailConfig();

    /**
     * Saves the given configuration and reports success.
     */
    boolean saveEmailConfig(SysEmailConfigEntity entity);
}
