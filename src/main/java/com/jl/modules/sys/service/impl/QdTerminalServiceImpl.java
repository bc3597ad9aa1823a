/*
 * Pages through terminal rows with no filter, ordered by id.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.QdTerminalDao;
import com.jl.modules.sys.entity.QdTerminalEntity;
import com.jl.modules.sys.service.QdTerminalService;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("qdTerminalService")
public class QdTerminalServiceImpl extends ServiceImpl<QdTerminalDao, QdTerminalEntity> implements QdTerminalService {

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Query turns the request params into the MyBatis-Plus page and PageUtils wraps the
        // result; ordering by id keeps the rows of each page in a fixed order between requests.
        return new PageUtils(this.selectPage(new Query<QdTerminalEntity>(params).getPage(), new EntityWrapper<QdTerminalEntity>().orderBy("id")));
    }
}
