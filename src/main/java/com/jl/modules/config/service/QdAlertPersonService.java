/*
 * The contract for managing notification persons: paging existing ones and eligible users,
 * toggling channels, and adding and deleting persons.
 */
package com.jl.modules.config.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.config.entity.QdAlertPersonEntity;

import java.util.Map;

/**
 * 通知用户；用户类型 1=后台用户 2=APP用户，通知渠道 type：1=邮件 2=短信
 */
public interface QdAlertPersonService extends IService<QdAlertPersonEntity> {

    /**
     * Pages all notification persons with their user details.
     */
    PageUtils getPersonList(int page, int limit);

    /**
     * Pages backend users (type 1) that are not yet notification persons.
     */
    PageUtils getNotInPersonList(int page, int limit);

    /**
     * Pages APP users (type 2) that are not yet notification persons.
     */
    PageUtils getNotInPersonListByApp(int page, int limit);

    /**
     * Returns false for an invalid type or an unknown id.
     */
    boolean setNotifySwitchByPerson(long id, int type, boolean status);

    /**
     * 添加通知用户：{"type": 用户类型, "ids": [用户id]}
     */
    void addPerson(Map<String, Object> map);

    /**
     * 删除通知用户及其告警关联
     */
    void deleteByPerson(Long[] ids);

    /**
     * 删除这些用户对应的通知用户
     */
    void deleteByUser(Long[] userIds, int userType);
}
