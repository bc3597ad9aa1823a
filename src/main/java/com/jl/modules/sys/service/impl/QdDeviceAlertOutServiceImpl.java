/*
 * Manages a device's external alarm points. deviceWarnOut parses reported 5-byte records in one
 * transaction, upserts each point and passes it to handleAlarm. handleAlarm either opens a type-2
 * alert, with a popup, a notification and a work order, or closes the point's open alerts and
 * their orders. Setting commands go out as command 44 through NettyUtils, and the linkage service
 * calls nettyUpdateAlertOutSwitch. Opening configuration can rename points, and each point's email
 * and SMS switches are toggled here.
 */
package com.jl.modules.sys.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.config.dao.QdAlertNotifyDao;
import com.jl.modules.config.entity.QdAlertNotifyEntity;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.notify.SendNotifyService;
import com.jl.modules.sys.controller.QdAlertController;
import com.jl.modules.sys.dao.QdDeviceAlertOutDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceAlertOutEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdDeviceAlertOutService;
import com.jl.modules.sys.service.QdWorkOrderService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("qdDeviceAlertOutService")
public class QdDeviceAlertOutServiceImpl extends ServiceImpl<QdDeviceAlertOutDao, QdDeviceAlertOutEntity> implements QdDeviceAlertOutService {
    @Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private QdAlertService qdAlertService;
    @Autowired
    private QdWorkOrderService qdWorkOrderService;
    @Autowired
    private SendNotifyService sendNotifyService;
    @Autowired
    private QdAlertNotifyDao qdAlertNotifyDao;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // warnno * 1 makes the database compare the text numbers numerically, so 10 sorts after 9
        // rather than after 1.
        return new PageUtils(this.selectPage(new Query<QdDeviceAlertOutEntity>(params).getPage(),
                new EntityWrapper<QdDeviceAlertOutEntity>()
                        .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId"))
                        .orderBy("type").orderBy("warnno * 1")));
    }

    /**
     * 外部告警上报：载荷为 5 字节一条的记录 编号(1) 类型(1) 触发条件(1) 开关(1) 状态(1)；
     * 按（设备、类型、编号）新增或更新，新编号还没有告警通知设置（alert_type 2）时加上；
     * 开关开且状态为告警时产生告警（类型 2），发通知、生成工单，状态恢复时告警与工单结束
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deviceWarnOut(String data, QdDeviceEntity device) {
        // The payload length in bytes at characters 12–15 is doubled to hex characters; records
        // are 10 characters long from character 16, and a partial record is skipped.
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        for (int index = 16; index + 10 <= 16 + len; index += 10) {
            // warnno is kept as the decimal text of the number byte, so 0A becomes "10", matching
            // the text column used in lookups.
            String warnno = String.valueOf(Integer.parseInt(data.substring(index, index + 2), 16));
            int type = Integer.parseInt(data.substring(index + 2, index + 4), 16);
            QdDeviceAlertOutEntity out = this.selectOne(new EntityWrapper<QdDeviceAlertOutEntity>()
                    .eq("device_id", device.getDeviceId()).eq("type", type).eq("warnno", warnno));
            if (out == null) {
                out = new QdDeviceAlertOutEntity();
                out.setDeviceId(device.getDeviceId());
                out.setSerialNumber(device.getSerialNumber());
                out.setWarnno(warnno);
                out.setType(type);
                // New points start with both notifications on and no generation delay.
                out.setEmailSwitch(1);
                out.setSmsSwitch(1);
                out.setGenerateDelayTime(0);
                out.setCreateTime(new Date());
                // Notification settings are per alarm number, not per device: a type-2 row for a
                // warnno is created only when no device has one yet.
                if (qdAlertNotifyDao.selectCount(new EntityWrapper<QdAlertNotifyEntity>().eq("alert_type", 2).eq("alert_id", warnno)) == 0) {
                    QdAlertNotifyEntity notify = new QdAlertNotifyEntity();
                    notify.setAlertType(2);
                    notify.setAlertId(Integer.valueOf(warnno));
                    qdAlertNotifyDao.insert(notify);
                }
            }
            // Value, switch and state are refreshed on every report; the switch is kept as text
            // and compared with "1" in handleAlarm.
            out.setValue(String.valueOf(Integer.parseInt(data.substring(index + 4, index + 6), 16)));
            out.setSwitchs(String.valueOf(Integer.parseInt(data.substring(index + 6, index + 8), 16)));
            out.setState(Integer.parseInt(data.substring(index + 8, index + 10), 16));
            // Saving before handleAlarm gives a new point its id, which the alert stores as
            // alert_id.
            this.insertOrUpdate(out);
            handleAlarm(out, device);
        }
    }

    private void handleAlarm(QdDeviceAlertOutEntity out, QdDeviceEntity device) {
        // Open alerts for this point are those of type 2 with status 1.
        List<QdAlertEntity> open = qdAlertService.selectList(new EntityWrapper<QdAlertEntity>()
                .eq("alert_type", 2).eq("alert_id", out.getId()).eq("status", 1));
        // An alert opens only when state is 1 and the switch is "1"; every other combination,
        // including the switch turned off during an alarm, closes open alerts.
        if (out.getState() == 1 && "1".equals(out.getSwitchs())) {
            // An existing open alert suppresses a new one, so repeated alarm reports yield a
            // single alert.
            if (open.isEmpty()) {
                QdAlertEntity alert = new QdAlertEntity();
                alert.setDeviceId(device.getDeviceId());
                alert.setDeviceSn(device.getSerialNumber());
                alert.setAlertType(2);
                alert.setAlertId(out.getId());
                alert.setStatus(1);
                alert.setCreateTime(new Date());
                qdAlertService.insert(alert);
                // Trimming right after the insert keeps the table at its cap.
                qdAlertService.deleteAlert();
                QdAlertController.setPopupList(alert);
                // warnno is parsed back to an int so notification and work-order settings are
                // found by alarm number with source type 2.
                sendNotifyService.sendNotify(device, alert, Integer.parseInt(out.getWarnno()), 2);
                qdWorkOrderService.generateOrder(2, Integer.parseInt(out.getWarnno()), alert);
            }
        } else {
            // Each open alert gets status 2 and a dispose time, and its work order is deleted.
            for (QdAlertEntity alert : open) {
                alert.setStatus(2);
                alert.setDisposeTime(new Date());
                qdAlertService.updateById(alert);
                qdWorkOrderService.deleteOrder(alert.getId());
            }
        }
    }

    /**
     * 外部告警设置：指令 44，载荷 kind(1) 编号(1) 值(1)；kind 1/2=类型 1/2 的开关（值 1=开 2=关），
     * 3/4=类型 1/2 的触发条件（值 1=闭合 2=断开）
     */
    @Override
    public boolean nettyUpdateAlertOutSwitch(String sn, int kind, String warnno, int value) {
        // The length field 0003 covers three one-byte fields: kind, point number and value.
        String data = "FE44000700000003" + ConvertCode.intToHexString(kind, 1)
                + ConvertCode.intToHexString(Integer.parseInt(warnno), 1) + ConvertCode.intToHexString(value, 1);
        return nettyUtils.sendCommandAndCheck(data, sn, "44");
    }

    /**
     * 按开局配置命名外部告警：配置中 alertOut 为 {编号: 名称}
     */
    @Override
    public boolean initAlertOutNameByConfig(List<Long> deviceIds, String openConfig) {
        // The alertOut object maps warnno text to names; points whose warnno has no key keep their
        // current name.
        JSONObject names = JSON.parseObject(openConfig).getJSONObject("alertOut");
        if (names != null) {
            for (Long deviceId : deviceIds) {
                for (QdDeviceAlertOutEntity entity : this.selectList(new EntityWrapper<QdDeviceAlertOutEntity>().eq("device_id", deviceId))) {
                    if (names.containsKey(entity.getWarnno())) {
                        entity.setName(names.getString(entity.getWarnno()));
                        this.updateById(entity);
                    }
                }
            }
        }
        // Returns true whether or not alertOut was present.
        return true;
    }

    /**
     * 外部告警的通知开关：type 1=邮件 2=短信
     */
    @Override
    public boolean setNotifySwitchByAlert(Long id, Integer type, boolean status) {
        QdDeviceAlertOutEntity entity = this.selectById(id);
        // An unknown id or a type other than 1 or 2 returns false without writing.
        if (entity == null || (type != 1 && type != 2)) {
            return false;
        }
        if (type == 1) {
            // Switches are stored as 1 for on and 0 for off.
            entity.setEmailSwitch(status ? 1 : 0);
        } else {
            entity.setSmsSwitch(status ? 1 : 0);
        }
        return this.updateById(entity);
    }
}
