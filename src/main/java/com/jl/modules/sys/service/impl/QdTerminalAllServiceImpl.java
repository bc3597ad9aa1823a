/*
 * Pages through terminal rows with MyBatis-Plus, optionally filtered by an exact type and sorted
 * by type and then by IP address.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.QdTerminalAllDao;
import com.jl.modules.sys.entity.QdTerminalAllEntity;
import com.jl.modules.sys.service.QdTerminalAllService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service("qdTerminalAllService")
public class QdTerminalAllServiceImpl extends ServiceImpl<QdTerminalAllDao, QdTerminalAllEntity> implements QdTerminalAllService {

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The type condition is added only when params holds a non-blank type string; otherwise
        // every row is paged. Query builds the page number and size from the same params.
        return new PageUtils(this.selectPage(new Query<QdTerminalAllEntity>(params).getPage(), new EntityWrapper<QdTerminalAllEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("type")), "type", params.get("type")).orderBy("type").orderBy("ip_address")));
    }
}
