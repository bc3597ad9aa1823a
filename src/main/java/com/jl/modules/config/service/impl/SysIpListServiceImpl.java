/*
 * Spring service for IP list rows that adds nothing to the MyBatis-Plus base service, so all its
 * queries and writes are the inherited generic ones.
 */
package com.jl.modules.config.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.modules.config.dao.SysIpListDao;
import com.jl.modules.config.entity.SysIpListEntity;
import com.jl.modules.config.service.SysIpListService;

import org.springframework.stereotype.Service;

@Service("sysIpListService")
public class SysIpListServiceImpl extends ServiceImpl<SysIpListDao, SysIpListEntity> implements SysIpListService {

}
