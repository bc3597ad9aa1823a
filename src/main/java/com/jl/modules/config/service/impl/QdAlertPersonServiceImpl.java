/*
 * Implements notification-person management. Listings go through the mapper's map-returning
 * queries, wrapped in a Page. New persons start with both channels on. Deletions remove a person's
 * links in qd_notify_person before the person rows, so no link is left pointing at a removed
 * person.
 */
package com.jl.modules.config.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.modules.config.dao.QdAlertPersonDao;
import com.jl.modules.config.dao.QdNotifyPersonDao;
import com.jl.modules.config.entity.QdAlertPersonEntity;
import com.jl.modules.config.entity.QdNotifyPersonEntity;
import com.jl.modules.config.service.QdAlertPersonService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("qdAlertPersonService")
public class QdAlertPersonServiceImpl extends ServiceImpl<QdAlertPersonDao, QdAlertPersonEntity> implements QdAlertPersonService {
    /**
     * Used only to delete link rows when persons are removed.
     */
    @Autowired
    private QdNotifyPersonDao qdNotifyPersonDao;

    @Override
    public PageUtils getPersonList(int page, int limit) {
        // An empty params map applies no filter, so every person is listed.
        return queryPersonPage(page, limit, new HashMap<>());
    }

    /**
     * 通知用户分页（含姓名、手机、邮箱），条件见 QdAlertPersonDao.queryPersonPage
     */
    public PageUtils queryPersonPage(int page, int limit, Map<String, Object> params) {
        // Public but not on the interface. QdNotifyPersonServiceImpl calls it with notifyId,
        // notNotifyId or excludeId to get the three filtered listings.
        Page<Map<String, Object>> pageData = new Page<>(page, limit);
        return new PageUtils(pageData.setRecords(baseMapper.queryPersonPage(pageData, params)));
    }

    @Override
    public PageUtils getNotInPersonList(int page, int limit) {
        Page<Map<String, Object>> pageData = new Page<>(page, limit);
        // User type 1: backend users.
        return new PageUtils(pageData.setRecords(baseMapper.getNotInPersonList(pageData, 1)));
    }

    @Override
    public PageUtils getNotInPersonListByApp(int page, int limit) {
        Page<Map<String, Object>> pageData = new Page<>(page, limit);
        // User type 2: APP users.
        return new PageUtils(pageData.setRecords(baseMapper.getNotInPersonList(pageData, 2)));
    }

    @Override
    public boolean setNotifySwitchByPerson(long id, int type, boolean status) {
        // Same rule as the per-alert switch: invalid types skip the database, and the result is
        // true only when a row changed.
        return (type == 1 || type == 2) && baseMapper.updateSwitch(id, type, status) > 0;
    }

    /**
     * 新加入的通知用户默认开启邮件与短信通知
     */
    @Override
    public void addPerson(Map<String, Object> map) {
        // The "type" and "ids" entries are required; a missing one throws NullPointerException.
        // Values are parsed from toString, so 2 and "2" both work.
        int userType = Integer.parseInt(map.get("type").toString());
        for (Object userId : (List<?>) map.get("ids")) {
            QdAlertPersonEntity person = new QdAlertPersonEntity();
            person.setUserId(Long.parseLong(userId.toString()));
            person.setUserType(userType);
            // A user already registered with the same type is skipped, so repeating the call adds
            // nothing. Each user is checked and inserted on its own, with no wrapping transaction.
            if (this.selectCount(new EntityWrapper<QdAlertPersonEntity>().eq("user_id", person.getUserId()).eq("user_type", userType)) == 0) {
                person.setEmailSwitch(1);
                person.setSmsSwitch(1);
                this.insert(person);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByPerson(Long[] ids) {
        // An empty array returns at once, without building an empty IN condition.
        if (ids.length > 0) {
            // Links go first, then persons. Any exception rolls both back because of the
            // annotation.
            qdNotifyPersonDao.delete(new EntityWrapper<QdNotifyPersonEntity>().in("person_id", Arrays.asList(ids)));
            this.deleteBatchIds(Arrays.asList(ids));
        }
    }

    @Override
    public void deleteByUser(Long[] userIds, int userType) {
        if (userIds.length > 0) {
            List<QdAlertPersonEntity> persons = this.selectList(new EntityWrapper<QdAlertPersonEntity>()
                    .in("user_id", Arrays.asList(userIds)).eq("user_type", userType));
            // Maps the matching rows to their person ids. When no user matches, the empty array
            // makes deleteByPerson do nothing.
            deleteByPerson(persons.stream().map(QdAlertPersonEntity::getId).collect(Collectors.toList()).toArray(new Long[0]));
        }
    }
}
