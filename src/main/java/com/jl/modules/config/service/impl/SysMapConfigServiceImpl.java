/*
 * Serves map configuration rows through the MyBatis-Plus base service.
 */
package com.jl.modules.config.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.modules.config.dao.SysMapConfigDao;
import com.jl.modules.config.entity.SysMapConfigEntity;
import com.jl.modules.config.service.SysMapConfigService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("sysMapConfigService")
public class SysMapConfigServiceImpl extends ServiceImpl<SysMapConfigDao, SysMapConfigEntity> implements SysMapConfigService {

    @Override
    public List<SysMapConfigEntity> getMapConfig() {
        // The null wrapper sets no condition, so the result holds every map configuration row, or
        // an empty list when the table has none.
        return this.selectList(null);
    }
}
