/*
 * Reads and saves SMS gateway configuration rows through the MyBatis-Plus base service.
 */
package com.jl.modules.config.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.modules.config.dao.SysSmsConfigDao;
import com.jl.modules.config.entity.SysSmsConfigEntity;
import com.jl.modules.config.service.SysSmsConfigService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("sysSmsConfigService")
public class SysSmsConfigServiceImpl extends ServiceImpl<SysSmsConfigDao, SysSmsConfigEntity> implements SysSmsConfigService {

    @Override
    public List<SysSmsConfigEntity> getSmsConfig() {
        // Returns all rows unfiltered. The notification service walks this list to find the
        // enabled row or the row matching a given type.
        return this.selectList(null);
    }

    @Override
    public boolean saveSmsConfig(SysSmsConfigEntity entity) {
        // Inserts when no row with the entity's id exists, and otherwise updates that row.
        return this.insertOrUpdate(entity);
    }
}
