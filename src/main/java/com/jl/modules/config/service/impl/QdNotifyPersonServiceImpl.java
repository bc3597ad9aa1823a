/*
 * Implements the alert-to-person links. Paged listings reuse
 * QdAlertPersonServiceImpl.queryPersonPage with a single filter key. Every insert goes through
 * link, which skips a pair already present, so adding and copying can be repeated safely. Deletes
 * match one fixed id against a list of the other side.
 */
package com.jl.modules.config.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.MapUtils;
import com.jl.common.utils.PageUtils;
import com.jl.modules.config.dao.QdNotifyPersonDao;
import com.jl.modules.config.entity.QdNotifyPersonEntity;
import com.jl.modules.config.service.QdNotifyPersonService;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("qdNotifyPersonService")
public class QdNotifyPersonServiceImpl extends ServiceImpl<QdNotifyPersonDao, QdNotifyPersonEntity> implements QdNotifyPersonService {
    /**
     * Typed as the implementation class because queryPersonPage is not on QdAlertPersonService.
     */
    @Autowired
    private QdAlertPersonServiceImpl qdAlertPersonService;

    @Override
    public PageUtils getPageByAlert(int notifyId, int page, int limit) {
        // For notify 5 the filter is {notifyId=5}, which lists the persons linked to it.
        return qdAlertPersonService.queryPersonPage(page, limit, new MapUtils().put("notifyId", notifyId));
    }

    @Override
    public boolean setNotifyByPerson(int personId, int[] notifyIds) {
        // Pairs already linked are skipped by link, and the result is true either way.
        for (int notifyId : notifyIds) {
            link(notifyId, personId);
        }
        return true;
    }

    @Override
    public boolean delNotifyByPerson(int personId, int[] notifyIds) {
        // An empty list returns true without deleting. Otherwise the result is the outcome of
        // deleting this person's rows whose notify_id is in the list.
        return notifyIds.length == 0 || this.delete(new EntityWrapper<QdNotifyPersonEntity>().eq("person_id", personId)
                .in("notify_id", Arrays.stream(notifyIds).boxed().toArray()));
    }

    @Override
    public PageUtils getPersonsByNotNotify(int notifyId, int page, int limit) {
        // The notNotifyId filter gives persons not yet linked to this alert.
        return qdAlertPersonService.queryPersonPage(page, limit, new MapUtils().put("notNotifyId", notifyId));
    }

    @Override
    public boolean addNotNotifyPerson(int notifyId, int[] personIds) {
        for (int personId : personIds) {
            // Same as setNotifyByPerson, with the alert fixed instead of the person.
            link(notifyId, personId);
        }
        return true;
    }

    @Override
    public boolean delNotifyByAlert(int notifyId, int[] personIds) {
        // Mirrors delNotifyByPerson: an empty list gives true, otherwise this alert's rows for the
        // listed persons are deleted.
        return personIds.length == 0 || this.delete(new EntityWrapper<QdNotifyPersonEntity>().eq("notify_id", notifyId)
                .in("person_id", Arrays.stream(personIds).boxed().toArray()));
    }

    @Override
    public PageUtils getCopyPersonList(int personId, int page, int limit) {
        // excludeId drops the source person from the list of copy targets.
        return qdAlertPersonService.queryPersonPage(page, limit, new MapUtils().put("excludeId", personId));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean copyPerson(int originId, Integer[] ids) {
        // The source person's links are read once, before any copying. A source with no links
        // copies nothing and still returns true.
        List<QdNotifyPersonEntity> links = this.selectList(new EntityWrapper<QdNotifyPersonEntity>().eq("person_id", originId));
        for (Integer personId : ids) {
            for (QdNotifyPersonEntity link : links) {
                // Each target gets every alert the source has. Existing pairs are skipped, so a
                // target already sharing some alerts gains only the missing ones.
                link(link.getNotifyId(), personId);
            }
        }
        return true;
    }

    /**
     * 关联告警通知与通知用户（已关联的跳过）
     */
    private void link(long notifyId, long personId) {
        // Checks for the pair and inserts only when the count is 0; the check and the insert are
        // two separate statements.
        if (this.selectCount(new EntityWrapper<QdNotifyPersonEntity>().eq("notify_id", notifyId).eq("person_id", personId)) == 0) {
            QdNotifyPersonEntity entity = new QdNotifyPersonEntity();
            entity.setNotifyId(notifyId);
            entity.setPersonId(personId);
            this.insert(entity);
        }
    }
}
