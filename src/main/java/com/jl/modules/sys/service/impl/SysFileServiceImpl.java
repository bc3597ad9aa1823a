/*
 * Pages through stored file records with no filter, newest first.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.SysFileDao;
import com.jl.modules.sys.entity.SysFileEntity;
import com.jl.modules.sys.service.SysFileService;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("sysFileService")
public class SysFileServiceImpl extends ServiceImpl<SysFileDao, SysFileEntity> implements SysFileService {

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Passing false to orderBy sorts create_time descending; paging comes from the params
        // through Query.
        return new PageUtils(this.selectPage(new Query<SysFileEntity>(params).getPage(),
                new EntityWrapper<SysFileEntity>().orderBy("create_time", false)));
    }
}
