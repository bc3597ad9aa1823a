/*
 * Fills localized alarm names and descriptions into alert and work-order entities and into row
 * maps. Both entity methods go through names(), which looks up the alert-in or alert-out row by id
 * and returns a name and a description, while formMap works only from warnno and alert_type in
 * each map. Each method changes the given list in place and returns that same list.
 */
package com.jl.modules.utils;

import com.jl.common.utils.I18nUtil;
import com.jl.modules.sys.dao.QdDeviceAlertInDao;
import com.jl.modules.sys.dao.QdDeviceAlertOutDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceAlertOutEntity;
import com.jl.modules.sys.entity.QdWorkOrderEntity;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 告警名称与描述（当前语言）：内部告警按告警编号取名称，外部告警取其名称或“告警输出-编号”；
 * 描述为名称加子编号
 */
@Component
public class GetAlarmI18nData {
    @Autowired
    private QdDeviceAlertInDao qdDeviceAlertInDao;
    @Autowired
    private QdDeviceAlertOutDao qdDeviceAlertOutDao;

    /**
     * 名称与描述：[alertName, describe]
     */
    private String[] names(Integer alertType, Long subId) {
        // alertType 1 is an internal alarm read from the alert-in table and 2 is an alarm output;
        // any other type, a null id or a missing row falls through to the pair of empty strings,
        // so the setters never receive null.
        if (alertType != null && alertType == 1 && subId != null) {
            QdDeviceAlertInEntity alertIn = qdDeviceAlertInDao.selectById(subId);
            if (alertIn != null) {
                String name = AlarmType.getI18nStringByWarnno(alertIn.getWarnno());
                // The description is the alert.describe message filled with the name and the child
                // number.
                return new String[]{name, I18nUtil.getMessage("alert.describe", new Object[]{name, alertIn.getChildWarnno()})};
            }
        } else if (alertType != null && alertType == 2 && subId != null) {
            QdDeviceAlertOutEntity alertOut = qdDeviceAlertOutDao.selectById(subId);
            if (alertOut != null) {
                String name = outName(alertOut.getName(), alertOut.getWarnno());
                // Outputs have no child number, so the name doubles as the description.
                return new String[]{name, name};
            }
        }
        return new String[]{"", ""};
    }

    private static String outName(String name, Object warnno) {
        // A blank custom name falls back to the alarm.out message, a dash and the number, e.g.
        // warnno 3 gives that text followed by -3.
        return StringUtils.isNotBlank(name) ? name : I18nUtil.getMessage("alarm.out") + "-" + warnno;
    }

    public List<QdAlertEntity> formAlert(List<QdAlertEntity> list) {
        for (QdAlertEntity alert : list) {
            // An alert carries the alert-in or alert-out row id in alertId.
            String[] names = names(alert.getAlertType(), alert.getAlertId());
            alert.setAlertName(names[0]);
            alert.setDescribe(names[1]);
        }
        return list;
    }

    public List<QdWorkOrderEntity> formWorkOrder(List<QdWorkOrderEntity> list) {
        for (QdWorkOrderEntity order : list) {
            // A work order holds the same row id in alertSubId.
            String[] names = names(order.getAlertType(), order.getAlertSubId());
            order.setAlertName(names[0]);
            order.setDescribe(names[1]);
        }
        return list;
    }

    /**
     * 按 alert_type、warnno 加上告警名称 name
     */
    public List<Map<String, Object>> formMap(List<Map<String, Object>> list) {
        for (Map<String, Object> map : list) {
            Object warnno = map.get("warnno");
            // A missing warnno gives an empty name; alert_type is compared as text, so both 1 and
            // "1" select the internal-alarm name.
            if (warnno == null) {
                map.put("name", "");
            } else if ("1".equals(String.valueOf(map.get("alert_type")))) {
                map.put("name", AlarmType.getI18nStringByWarnno(String.valueOf(warnno)));
            } else {
                // Any other type is named as an output that has no custom name.
                map.put("name", outName(null, warnno));
            }
        }
        return list;
    }
}
