/*
 * Pages stored QdDeviceThunderEntity rows through the inherited MyBatis-Plus service, with an
 * optional device filter.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.QdDeviceThunderDao;
import com.jl.modules.sys.entity.QdDeviceThunderEntity;
import com.jl.modules.sys.service.QdDeviceThunderService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service("qdDeviceThunderService")
public class QdDeviceThunderServiceImpl extends ServiceImpl<QdDeviceThunderDao, QdDeviceThunderEntity> implements QdDeviceThunderService {

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Query turns params into page bounds. The device_id equality is applied only when
        // deviceId is a non-blank string; otherwise rows of all devices are paged.
        Page<QdDeviceThunderEntity> page = this.selectPage(
                new Query<QdDeviceThunderEntity>(params).getPage(),
                new EntityWrapper<QdDeviceThunderEntity>()
                .eq(StringUtils.isNotBlank((String)params.get("deviceId")),"device_id",params.get("deviceId"))
        );
        return new PageUtils(page);
    }

}
