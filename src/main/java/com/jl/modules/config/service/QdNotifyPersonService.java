/*
 * The contract for the links between alerts and persons, managed from either side, including
 * copying one person's links to others.
 */
package com.jl.modules.config.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.config.entity.QdNotifyPersonEntity;

/**
 * 通知用户与告警通知的关联
 */
public interface QdNotifyPersonService extends IService<QdNotifyPersonEntity> {

    /**
     * Pages the persons linked to the given alert.
     */
    PageUtils getPageByAlert(int notifyId, int page, int limit);

    /**
     * Links the person to each given alert.
     */
    boolean setNotifyByPerson(int personId, int[] notifyIds);

    /**
     * Unlinks the person from the given alerts.
     */
    boolean delNotifyByPerson(int personId, int[] notifyIds);

    /**
     * Pages the persons not linked to the given alert.
     */
    PageUtils getPersonsByNotNotify(int notifyId, int page, int limit);

    /**
     * Links each given person to the alert.
     */
    boolean addNotNotifyPerson(int notifyId, int[] personIds);

    /**
     * Unlinks the given persons from the alert.
     */
    boolean delNotifyByAlert(int notifyId, int[] personIds);

    /**
     * Pages persons other than the given one, as copy targets.
     */
    PageUtils getCopyPersonList(int personId, int page, int limit);

    /**
     * 将源用户的告警关联复制给这些用户（已有的跳过）
     */
    boolean copyPerson(int originId, Integer[] ids);
}
