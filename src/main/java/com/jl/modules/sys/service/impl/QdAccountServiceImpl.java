/*
 * Account service built on the MyBatis-Plus base service; its only addition is paging accounts in
 * id order.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.QdAccountDao;
import com.jl.modules.sys.entity.QdAccountEntity;
import com.jl.modules.sys.service.QdAccountService;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("qdAccountService")
public class QdAccountServiceImpl extends ServiceImpl<QdAccountDao, QdAccountEntity> implements QdAccountService {

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Query turns params into the page request, and the wrapper adds no filter, only orderBy
        // on id, so every account is paged in ascending id order.
        return new PageUtils(this.selectPage(new Query<QdAccountEntity>(params).getPage(),
                new EntityWrapper<QdAccountEntity>().orderBy("id")));
    }
}
