/*
 * The contract for alert notify settings: reading and setting per-channel switches globally or per
 * alert, and paging alerts on their own or as seen from one person.
 */
package com.jl.modules.config.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.config.entity.QdAlertNotifyEntity;

import java.util.Map;

/**
 * 告警通知配置；通知渠道 type：1=邮件 2=短信
 */
public interface QdAlertNotifyService extends IService<QdAlertNotifyEntity> {

    /**
     * 全局通知开关：某渠道在所有告警上都开启时为 true
     */
    Map<String, Object> getNotifySwitch();

    /**
     * Pages over all alert notify rows.
     */
    PageUtils getNotifyList(int page, int limit);

    /**
     * 修改所有告警的某渠道开关
     */
    void setNotifySwitch(int type, boolean status);

    /**
     * Returns false when the type is not 1 or 2, or when no row was changed.
     */
    boolean setNotifySwitchByAlert(long id, int type, boolean status);

    /**
     * Pages alerts for one person, each row flagged by whether that person is linked to it.
     */
    PageUtils getPageByPerson(int personId, int page, int limit);
}
