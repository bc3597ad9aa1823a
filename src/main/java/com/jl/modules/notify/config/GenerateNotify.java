/*
 * Builds the localized text of alert notices and work-order SMS messages from device, alert, order
 * and account entities. Both public methods fill an I18nUtil message template with positional
 * arguments. The alarm's display name comes from the injected GetAlarmI18nData, and the alert's
 * creation time is formatted to the second.
 */
package com.jl.modules.notify.config;

import com.jl.common.utils.DateUtils;
import com.jl.common.utils.I18nUtil;
import com.jl.modules.sys.entity.QdAccountEntity;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdWorkOrderEntity;
import com.jl.modules.utils.GetAlarmI18nData;

import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 通知内容
 */
@Component
public class GenerateNotify {
    @Autowired
    private GetAlarmI18nData getAlarmI18nData;

    /**
     * Wraps the single alert in a one-element list for formAlert and takes the first result's
     * alert name, so formAlert must return at least one element for that input or get(0) throws.
     */
    private String alarmName(QdAlertEntity alert) {
        return getAlarmI18nData.formAlert(Collections.singletonList(alert)).get(0).getAlertName();
    }

    /**
     * 告警通知：设备、地址、告警名称与时间
     */
    public String getAlertNotice(QdDeviceEntity device, QdAlertEntity alert) {
        // Arguments are in template order: serial number, address, alarm name, time. defaultString
        // turns a null address into an empty string so the placeholder never shows null.
        return I18nUtil.getMessage("notify.alert.content", new Object[]{device.getSerialNumber(),
                StringUtils.defaultString(device.getAddress()), alarmName(alert), DateUtils.format(alert.getCreateTime(), "yyyy-MM-dd HH:mm:ss")});
    }

    /**
     * 派单短信：维护人员、工单号、设备、地址、告警名称与时间
     */
    public String getWorkOrderSms(QdWorkOrderEntity order, QdAlertEntity alert, QdDeviceEntity device, QdAccountEntity account) {
        // Six positional arguments: the account's name first, then the order number, then the same
        // four fields the alert notice uses.
        return I18nUtil.getMessage("notify.order.sms", new Object[]{account.getName(), order.getOrderNo(), device.getSerialNumber(),
                StringUtils.defaultString(device.getAddress()), alarmName(alert), DateUtils.format(alert.getCreateTime(), "yyyy-MM-dd HH:mm:ss")});
    }
}
