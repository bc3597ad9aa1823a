/*
 * Reads and saves email configuration rows through the MyBatis-Plus base service, and adds no
 * query logic of its own.
 */
package com.jl.modules.config.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.modules.config.dao.SysEmailConfigDao;
import com.jl.modules.config.entity.SysEmailConfigEntity;
import com.jl.modules.config.service.SysEmailConfigService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("sysEmailConfigService")
public class SysEmailConfigServiceImpl extends ServiceImpl<SysEmailConfigDao, SysEmailConfigEntity> implements SysEmailConfigService {

    @Override
    public List<SysEmailConfigEntity> getEmailConfig() {
        // A null wrapper sets no condition, so every email configuration row is returned. Callers
        // such as the notification service pick the enabled row themselves.
        return this.selectList(null);
    }

    @Override
    public boolean saveEmailConfig(SysEmailConfigEntity entity) {
        // MyBatis-Plus inserts when no row with the entity's id exists, and otherwise updates that
        // row.
        return this.insertOrUpdate(entity);
    }
}
