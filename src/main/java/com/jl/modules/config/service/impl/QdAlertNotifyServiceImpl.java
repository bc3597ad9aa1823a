/*
 * Implements alert notify settings on MyBatis-Plus. Global switch state is derived by counting
 * rows that have a channel turned off. Writes go through the mapper's updateSwitch, and only for
 * channel type 1 or 2.
 */
package com.jl.modules.config.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.modules.config.dao.QdAlertNotifyDao;
import com.jl.modules.config.entity.QdAlertNotifyEntity;
import com.jl.modules.config.service.QdAlertNotifyService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("qdAlertNotifyService")
public class QdAlertNotifyServiceImpl extends ServiceImpl<QdAlertNotifyDao, QdAlertNotifyEntity> implements QdAlertNotifyService {

    @Override
    public Map<String, Object> getNotifySwitch() {
        Map<String, Object> map = new HashMap<>();
        // A channel counts as globally on when no row has it at 0. With an empty table, both email
        // and sms report true.
        map.put("email", this.selectCount(new EntityWrapper<QdAlertNotifyEntity>().eq("email_switch", 0)) == 0);
        map.put("sms", this.selectCount(new EntityWrapper<QdAlertNotifyEntity>().eq("sms_switch", 0)) == 0);
        return map;
    }

    @Override
    public PageUtils getNotifyList(int page, int limit) {
        // Orders rows by id, ascending.
        return new PageUtils(this.selectPage(new Page<>(page, limit), new EntityWrapper<QdAlertNotifyEntity>().orderBy("id")));
    }

    @Override
    public void setNotifySwitch(int type, boolean status) {
        // Any type other than 1 or 2 is ignored without a query.
        if (type == 1 || type == 2) {
            // Passes null where setNotifySwitchByAlert passes a single alert id.
            baseMapper.updateSwitch(null, type, status);
        }
    }

    @Override
    public boolean setNotifySwitchByAlert(long id, int type, boolean status) {
        // The short-circuit keeps an invalid type from reaching the database. True only when a row
        // was updated.
        return (type == 1 || type == 2) && baseMapper.updateSwitch(id, type, status) > 0;
    }

    @Override
    public PageUtils getPageByPerson(int personId, int page, int limit) {
        // The same Page object is handed to the mapper and then given its records, so PageUtils
        // reads both paging data and rows from it.
        Page<Map<String, Object>> pageData = new Page<>(page, limit);
        return new PageUtils(pageData.setRecords(baseMapper.getPageByPerson(pageData, personId)));
    }
}
