/*
 * Stores and serves a device's internal alarm inputs, one row per alarm number (warnno) and
 * sub-number (child_warnno). deviceWarnIn decodes a hex frame from a device into such rows and
 * passes them to handleAlarms, which compares them with the stored rows. A report that is active
 * and enabled raises an alert record with a popup, a notification, a work order and linkages. Any
 * other report closes the open alert and its work order and runs the input's linkages with the
 * opposite operation, and rows not seen before are inserted through insertAlertInList. queryPage
 * and selectDeviceLinkageList build lists for display, and nettyUpdateAlertInSwitch sends a switch
 * command to the device and stores the new switch value only when the command succeeds.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.R;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.notify.SendNotifyService;
import com.jl.modules.sys.controller.QdAlertController;
import com.jl.modules.sys.dao.QdDeviceAlertInDao;
import com.jl.modules.sys.dao.QdDeviceAlertOutDao;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdDeviceOutDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceAlertLinkageEntity;
import com.jl.modules.sys.entity.QdDeviceAlertOutEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceOutEntity;
import com.jl.modules.sys.entity.SysOperationLog;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdDeviceAlertInService;
import com.jl.modules.sys.service.QdDeviceAlertLinkageService;
import com.jl.modules.sys.service.QdWorkOrderService;
import com.jl.modules.sys.service.SysOperationLogService;
import com.jl.modules.utils.AlarmType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Spring service bean named qdDeviceAlertInService; the inherited this.selectX calls and
 * baseMapper work on the QdDeviceAlertInDao type, which is also injected below as
 * qdDeviceAlertInDao, so both paths read and write the same table.
 */
@Service("qdDeviceAlertInService")
public class QdDeviceAlertInServiceImpl extends ServiceImpl<QdDeviceAlertInDao, QdDeviceAlertInEntity> implements QdDeviceAlertInService {
    @Resource
    private QdDeviceOutDao qdDeviceOutDao;
    @Resource
    private QdDeviceDao qdDeviceDao;
    @Resource
    private QdDeviceAlertInDao qdDeviceAlertInDao;
    @Resource
    private QdDeviceAlertOutDao qdDeviceAlertOutDao;
    @Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private SysOperationLogService sysOperationLogService;
    @Autowired
    private SendNotifyService sendNotifyService;
    @Autowired
    private QdAlertService qdAlertService;
    @Autowired
    private QdDeviceAlertLinkageService qdDeviceAlertLinkageService;
    @Autowired
    private QdWorkOrderService qdWorkOrderService;
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        Page<QdDeviceAlertInEntity> page = this.selectPage(
                new Query<QdDeviceAlertInEntity>(params).getPage(),
                new EntityWrapper<QdDeviceAlertInEntity>()
                        .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId"))
                        .eq("child_warnno", 1)
                        .orderBy("warnno * 1")
                        .orderBy("child_warnno * 1")
        );
        List<QdDeviceAlertInEntity> records = page.getRecords();
        // Indexed loop because records.set below swaps an element of the page's own list in place.
        for (int i = 0; i < records.size(); i++) {
            QdDeviceAlertInEntity alert = records.get(i);
            QdDeviceAlertInEntity summaryRow = this.selectOne(
                    new EntityWrapper<QdDeviceAlertInEntity>()
                            .eq("device_id", alert.getDeviceId())
                            .eq("warnno", records.get(i).getWarnno())
                            .eq("child_warnno", "0")
            );
            // When a child 0 summary row exists, it replaces the child 1 row in the page. Its
            // state is shown as 1 if any row of that device and warnno is active, otherwise 0.
            // This is in memory only and is not saved.
            if (summaryRow != null) {
                List<QdDeviceAlertInEntity> activeRows = this.selectList(
                        new EntityWrapper<QdDeviceAlertInEntity>()
                                .eq("device_id", alert.getDeviceId())
                                .eq("warnno", summaryRow.getWarnno())
                                .eq("state", "1")
                );
                // Only the 0 and 1 transitions are handled; e.g. a summary stored as 0 with one
                // row of the same warnno in state 1 is shown as 1, and any other stored state
                // value is shown unchanged.
                if (!activeRows.isEmpty() && summaryRow.getState() == 0) {
                    summaryRow.setState(1);
                } else if (activeRows.isEmpty() && summaryRow.getState() == 1) {
                    summaryRow.setState(0);
                }
                // The label is looked up from the child 1 row's warnno, which the summary row
                // shares by the query above.
                summaryRow.setName(AlarmType.getI18nStringByWarnno(alert.getWarnno()));
                records.set(i, summaryRow);
            } else {
                alert.setName(AlarmType.getI18nStringByWarnno(alert.getWarnno()));
            }
        }
        return new PageUtils(page);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deviceWarnIn(String data, QdDeviceEntity device) {
        // Offsets count hex characters, two per byte: characters 12 to 15 hold the payload length
        // in bytes, and the entries start at character 16.
        int index = 12;
        // The byte count is doubled into hex characters, e.g. "0008" gives 16 characters.
        int len = Integer.parseInt(data.substring(index, index + 4), 16) * 2;
        index += 4;
        // Each entry is four bytes (8 characters), so "0008" gives 2 entries; integer division
        // drops a trailing partial entry.
        int count = len / 8;
        // Holds the switch byte of the last DEVICE_ACCESS entry without sub-info in this frame;
        // bit-mapped access entries take their switch from it, or 0 if no such entry came before
        // them.
        int sw = 0;
        List<QdDeviceAlertInEntity> alertIns = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The first byte of an entry is the alarm number; the second byte, read inside each
            // branch, selects how the other two bytes are laid out.
            int warnno = Integer.parseInt(data.substring(index, index + 2), 16);
            // 设备接入
            if (warnno == AlarmType.DEVICE_ACCESS.getWarnno()) {
                // 无子信息
                if (Integer.parseInt(data.substring(index + 2, index + 4), 16) == 0) {
                    QdDeviceAlertInEntity alertIn = new QdDeviceAlertInEntity();
                    sw = Integer.parseInt(data.substring(index + 4, index + 6), 16);
                    alertIn.setWarnno(String.valueOf(AlarmType.DEVICE_ACCESS.getWarnno()));
                    alertIn.setChildWarnno("0");
                    alertIn.setSwitchs(String.valueOf(sw));
                    alertIn.setState(Integer.parseInt(data.substring(index + 6, index + 8), 16));
                    alertIns.add(alertIn);
                } else {
                    // Bytes 3 and 4 form a 16-bit mask; padding to 16 digits keeps each bit at a
                    // fixed position so it maps to one of children 1 to 16.
                    String dataCode = data.substring(index + 4, index + 8);
                    long num = Long.parseLong(dataCode, 16);
                    String code = Long.toBinaryString(num);
                    while (code.length() < 16) {
                        code = "0" + code;
                    }

                    // one child alert per bit, lowest bit first
                    for (int j = 1; j <= code.length(); j++) {
                        QdDeviceAlertInEntity alertIn = new QdDeviceAlertInEntity();
                        alertIn.setWarnno(String.valueOf(AlarmType.DEVICE_ACCESS.getWarnno()));
                        alertIn.setChildWarnno(String.valueOf(j));
                        alertIn.setSwitchs(String.valueOf(sw));
                        // The digit at length - j is bit j - 1; e.g. mask "0005" pads to
                        // "0000000000000101", giving children 1 and 3 state 1 and the other 14
                        // children state 0.
                        alertIn.setState(Integer.valueOf(code.substring(code.length() - j, code.length() - j + 1)));
                        alertIns.add(alertIn);
                    }
                }
                // Every branch consumes exactly 8 characters, which keeps the next entry aligned.
                index += 8;
            } else if ((warnno == AlarmType.OPTICAL_FIBER_1.getWarnno()||warnno==AlarmType.OPTICAL_FIBER_2.getWarnno()||warnno==AlarmType.OPTICAL_FIBER_3.getWarnno()||warnno==AlarmType.OPTICAL_FIBER_4.getWarnno()) && Integer.parseInt(data.substring(index + 2, index + 4), 16) != 0) {

                // Only the two lowest bits of byte 4 are used: after padding to at least two
                // digits and reversing, charAt(0) is bit 0 (child 1) and charAt(1) is bit 1 (child
                // 2). E.g. 0x02 gives "10", reversed "01", so child 1 is 0 and child 2 is 1. A
                // fiber entry whose second byte is 0 goes to the generic branch instead.
                String code = Long.toBinaryString(Integer.parseInt(data.substring(index+6, index + 8), 16));
                while(code.length()<2){
                    code = "0" + code;
                }
                StringBuilder coder = new StringBuilder(code);
                coder =coder.reverse();
                for (int j = 0; j < 2; j++) {
                    QdDeviceAlertInEntity alertIn = new QdDeviceAlertInEntity();
                    alertIn.setWarnno(String.valueOf(warnno));
                    alertIn.setChildWarnno(String.valueOf(j + 1));
                    // Byte 3 is the switch, and both children of the entry share it.
                    alertIn.setSwitchs(String.valueOf(Integer.parseInt(data.substring(index + 4, index + 6), 16)));
                    alertIn.setState(Integer.parseInt(String.valueOf(coder.charAt(j))));
                    alertIns.add(alertIn);
                }
                index += 8;
            } else {
                // Generic layout: bytes 2, 3 and 4 are the child number, the switch and the state,
                // each read in turn with index stepped past it.
                QdDeviceAlertInEntity alertIn = new QdDeviceAlertInEntity();
                alertIn.setWarnno(String.valueOf(warnno));
                index += 2;
                alertIn.setChildWarnno(String.valueOf(Integer.parseInt(data.substring(index, index + 2), 16)));
                index += 2;
                alertIn.setSwitchs(String.valueOf(Integer.parseInt(data.substring(index, index + 2), 16)));
                index += 2;
                alertIn.setState(Integer.parseInt(data.substring(index, index + 2), 16));
                index += 2;
                alertIns.add(alertIn);
            }
        }
        // The whole frame is decoded before any database access, so malformed hex or short data
        // throws before any write. The rows carry no device id yet; it is stamped when they are
        // inserted. With rollbackFor Exception, an exception inside handleAlarms undoes this
        // call's writes.
        handleAlarms(alertIns, device);
    }

    public void handleAlarms(List<QdDeviceAlertInEntity> alertIns, QdDeviceEntity deviceEntity) {
        // Devices without a warnInCount are skipped entirely, and their status is not touched
        // either.
        if (deviceEntity.getWarnInCount() == null) {
            return;
        }
        // Every stored row of the device, loaded before this call inserts anything; the matching
        // loop below searches this list, not storedRows.
        List<QdDeviceAlertInEntity> deviceAlertInEntityList = this.selectList(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id", deviceEntity.getDeviceId()));
        // A report marks the device as status 1 and writes that only when the stored status
        // differs.
        if (deviceEntity.getStatus()!=1){
            deviceEntity.setStatus(1);
            qdDeviceDao.updateById(deviceEntity);
        }
        List<String> reportedWarnnos = alertIns.stream().map(QdDeviceAlertInEntity::getWarnno).distinct().collect(Collectors.toList());
        // storedRows only tells whether any reported warnno is known yet. If none is, all reported
        // rows are inserted and the fiber link row is ensured; that row is added only on this
        // path.
        List<QdDeviceAlertInEntity> storedRows = qdDeviceAlertInDao.selectList(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id", deviceEntity.getDeviceId()).in("warnno", reportedWarnnos));
        if (storedRows.isEmpty()) {
            this.insertAlertInList(alertIns,deviceEntity);
            this.insertFiberLinkAlert(deviceEntity);
            return;
        }
        // isNew[m] stays true only when no stored row has the same warnno and child as
        // alertIns[m]; those rows are inserted one by one after the loop.
        boolean[] isNew = new boolean[alertIns.size()];
        for (int m = 0; m < alertIns.size(); m++) {
            isNew[m] = true;
            QdDeviceAlertInEntity currentAlertIn = alertIns.get(m);
            for (QdDeviceAlertInEntity alertInEntity : deviceAlertInEntityList) {
                String warnNo = currentAlertIn.getWarnno();
                String childWarnNo = currentAlertIn.getChildWarnno();
                int state = currentAlertIn.getState();
                String alertSwitch = currentAlertIn.getSwitchs();
                if (warnNo.equals(alertInEntity.getWarnno()) && childWarnNo.equals(alertInEntity.getChildWarnno())) {
                    // An open alert is an alert_type 1 record for this row's id and device with
                    // status 1, the same shape alertInEntityByDeviceAlertInEntity builds.
                    List<QdAlertEntity> alertEntityList = qdAlertService.selectList(new EntityWrapper<QdAlertEntity>().eq("alert_type", 1).eq("alert_id", alertInEntity.getId()).eq("device_id", deviceEntity.getDeviceId()).eq("status", 1));
                    if (state == 1 && alertSwitch.equals("1")) {
                        // Child "0" summary rows never raise an alert, and an open alert means the
                        // alarm is already raised; in both cases only a changed state or switch is
                        // written.
                        if (alertInEntity.getChildWarnno().equals("0") || !CollectionUtils.isEmpty(alertEntityList)) {
                            if (state != alertInEntity.getState() || !alertSwitch.equals(alertInEntity.getSwitchs())) {
                                alertInEntity.setState(state);
                                alertInEntity.setSwitchs(alertSwitch);
                                qdDeviceAlertInDao.updateById(alertInEntity);
                            }
                            isNew[m] = false;
                            break;
                        }
                        // Raise path: the alert is inserted, deleteAlert runs, and the popup,
                        // notification, work order and linkage all get this entity. The stored row
                        // is then saved with state 1 and switch "1".
                        QdAlertEntity entity = this.alertInEntityByDeviceAlertInEntity(alertInEntity, deviceEntity);
                        qdAlertService.insert(entity);
                        qdAlertService.deleteAlert();
                        QdAlertController.setPopupList(entity);
                        alertInEntity.setState(1);
                        sendNotifyService.sendNotify(deviceEntity, entity, Integer.parseInt(warnNo), 1);
                        qdWorkOrderService.generateOrder(1, Integer.parseInt(alertInEntity.getWarnno()), entity);
                        qdDeviceAlertLinkageService.deviceAlertInLinkage(alertInEntity, 1);
                        alertInEntity.setSwitchs("1");
                        qdDeviceAlertInDao.updateById(alertInEntity);
                        isNew[m] = false;
                    } else {
                        // Inactive or disabled report: only the first open alert found is closed
                        // (status 2 with a dispose time), and its work order is deleted.
                        if (!CollectionUtils.isEmpty(alertEntityList)) {
                            alertEntityList.get(0).setStatus(2);
                            alertEntityList.get(0).setDisposeTime(new Date());
                            qdAlertService.updateById(alertEntityList.get(0));
                            qdWorkOrderService.deleteOrder(alertEntityList.get(0).getId());
                        }
                        List<QdDeviceAlertLinkageEntity> list = qdDeviceAlertLinkageService.selectList(new EntityWrapper<QdDeviceAlertLinkageEntity>().eq("device_id", alertInEntity.getDeviceId()).eq("alert_type", 1).eq("alert_id", alertInEntity.getId()));
                        if (!CollectionUtils.isEmpty(list)) {
                            for (QdDeviceAlertLinkageEntity alertLinkage : list) {
                                // Linkage type 2 points at an alert output row. It runs only when
                                // that output's state is not 0, and it passes operation 2 for
                                // linkage operation 1 and operation 1 for linkage operation 2.
                                if (alertLinkage.getLinkageType() == 2) {
                                    QdDeviceAlertOutEntity alertOut = qdDeviceAlertOutDao.selectById(alertLinkage.getLinkageId());
                                    if (alertOut != null) {
                                        if (alertOut.getState() != 0) {
                                            if (alertLinkage.getOperationType() == 1) {
                                                qdDeviceAlertLinkageService.deviceAlertInLinkageOut(alertLinkage, 2, 0);
                                            }
                                            if (alertLinkage.getOperationType() == 2) {
                                                qdDeviceAlertLinkageService.deviceAlertInLinkageOut(alertLinkage, 1, 0);
                                            }
                                        }
                                    }
                                } else if (alertLinkage.getLinkageType() == 1) {
                                    // Linkage type 1 points at a device output, which is reversed
                                    // only when its status equals the linkage's operation type (1
                                    // with 1, 2 with 2).
                                    QdDeviceOutEntity deviceOutEntity = qdDeviceOutDao.selectById(alertLinkage.getLinkageId());
                                    if (alertLinkage.getOperationType() == 1 && deviceOutEntity.getStatus() == 1) {
                                        qdDeviceAlertLinkageService.deviceAlertInLinkageIn(deviceOutEntity, alertLinkage, 2);
                                    }
                                    if (alertLinkage.getOperationType() == 2 && deviceOutEntity.getStatus() == 2) {
                                        qdDeviceAlertLinkageService.deviceAlertInLinkageIn(deviceOutEntity, alertLinkage, 1);
                                    }
                                }
                            }

                        }
                        // Unlike the raise path, continue keeps scanning, so any further stored
                        // row with the same warnno and child is cleared and synced as well.
                        isNew[m] = false;
                        if (state != alertInEntity.getState() || !alertSwitch.equals(alertInEntity.getSwitchs())) {
                            alertInEntity.setState(state);
                            alertInEntity.setSwitchs(alertSwitch);
                            qdDeviceAlertInDao.updateById(alertInEntity);
                        }
                        continue;
                    }
                    // Reached after the raise path, ending the scan at the first matching row.
                    break;
                }
            }
        }
        for (int i = 0; i < isNew.length; i++) {
            if (isNew[i]) {
                // insertAlertInList also raises an alert for an unmatched row that is active and
                // enabled.
                this.insertAlertInList(Collections.singletonList(alertIns.get(i)),deviceEntity);
            }
        }
    }

    /**
     * Stamps each row with the device id, serial number, localized name and creation time, then
     * inserts it, changing the passed entities. A row with switch "1" and state 1 also gets an
     * open alert record after deleteAlert, but none of the popup, notification, work order or
     * linkage that the raise path in handleAlarms performs.
     */
    public void insertAlertInList(List<QdDeviceAlertInEntity> alertIns,QdDeviceEntity deviceEntity){
        for (QdDeviceAlertInEntity alertIn : alertIns) {
            alertIn.setDeviceId(deviceEntity.getDeviceId());
            alertIn.setSerialNumber(deviceEntity.getSerialNumber());
            alertIn.setName(AlarmType.getI18nStringByWarnno(alertIn.getWarnno()));
            alertIn.setCreateTime(new Date());
            qdDeviceAlertInDao.insert(alertIn);
            if (alertIn.getSwitchs().equals("1") && alertIn.getState() == 1) {
                // Built after the insert because the alert's alert_id is read from this row's id.
                QdAlertEntity e = this.alertInEntityByDeviceAlertInEntity(alertIn, deviceEntity);
                qdAlertService.deleteAlert();
                qdAlertService.insert(e);
            }
        }
    }
    /**
     * Builds an alert record but does not save it: the device and its serial number, alert_type 1,
     * alert_id set to the input row's id, status 1 (open), and the current time. handleAlarms
     * finds open alerts by the same keys.
     */
    public QdAlertEntity alertInEntityByDeviceAlertInEntity(QdDeviceAlertInEntity deviceAlertInEntity,QdDeviceEntity deviceEntity){
        QdAlertEntity entity = new QdAlertEntity();
        entity.setDeviceId(deviceEntity.getDeviceId());
        entity.setDeviceSn(deviceEntity.getSerialNumber());
        entity.setAlertType(1);
        entity.setAlertId(deviceAlertInEntity.getId());
        entity.setStatus(1);
        entity.setCreateTime(new Date());
        return  entity;
    }

    /**
     * 给设备添加光缆连接信息
     */
    private void insertFiberLinkAlert(QdDeviceEntity device) {
        // alertIn first serves as a query by example on device id, serial number and the
        // FIBER_LINK warnno. The row is inserted only when none matches, so each device gets at
        // most one such row from here, and it starts with child 1, state 0 and switch 1, so no
        // alert is raised.
        QdDeviceAlertInEntity alertIn = new QdDeviceAlertInEntity();
        alertIn.setDeviceId(device.getDeviceId());
        alertIn.setSerialNumber(device.getSerialNumber());
        alertIn.setWarnno(String.valueOf(AlarmType.FIBER_LINK.getWarnno()));
        if (qdDeviceAlertInDao.selectOne(alertIn) == null) {
            alertIn.setDeviceId(device.getDeviceId());
            alertIn.setSerialNumber(device.getSerialNumber());
            alertIn.setWarnno(String.valueOf(AlarmType.FIBER_LINK.getWarnno()));
            alertIn.setName(AlarmType.getI18nStringByWarnno(AlarmType.FIBER_LINK.getWarnno()));
            alertIn.setChildWarnno("1");
            alertIn.setState(0);
            alertIn.setSwitchs("1");
            alertIn.setCreateTime(new Date());
            qdDeviceAlertInDao.insert(alertIn);
        }
    }

    @Override
    public List<Map<String, Object>> selectDeviceLinkageList(Long deviceId) {
        // An unknown device id yields an empty list. Otherwise the device outputs come first,
        // ordered by pno ascending and tagged alertType 1, followed by the device's alert outputs
        // of type 2, tagged alertType 2.
        QdDeviceEntity device = qdDeviceDao.selectById(deviceId);
        List<Map<String, Object>> result = new LinkedList<>();
        if (device != null) {
            List<QdDeviceOutEntity> outList = qdDeviceOutDao.selectList(new EntityWrapper<QdDeviceOutEntity>().eq("device_id", deviceId).orderBy("pno", true));
            // Non-AC output labels subtract the AC output count, so their numbering restarts after
            // the AC outputs: with acOutCount 4, pno 6 is labelled 2.
            int acCount = device.getAcOutCount();
            for (QdDeviceOutEntity out : outList) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", out.getId());
                if (out.getType() == QdDeviceOutServiceImpl.AC) {
                    if (StringUtils.isNotBlank(out.getName())) {
                        map.put("showName", I18nUtil.getMessage("device.overview.16") + out.getPno() + " (" + out.getName() + ")");
                    } else {
                        map.put("showName", I18nUtil.getMessage("device.overview.16") + out.getPno());
                    }
                } else {
                    if (StringUtils.isNotBlank(out.getName())) {
                        map.put("showName", I18nUtil.getMessage("device.overview.17") + (out.getPno() - acCount) + " (" + out.getName() + ")");
                    } else {
                        map.put("showName", I18nUtil.getMessage("device.overview.17") + (out.getPno() - acCount));
                    }
                }
                map.put("deviceId", out.getDeviceId());
                map.put("serialNumber", out.getSerialNumber());
                map.put("pno", out.getPno());
                map.put("name", out.getName());
                map.put("type", out.getType());
                map.put("alertType", 1);
                result.add(map);
            }
            List<QdDeviceAlertOutEntity> alertOutList = qdDeviceAlertOutDao.selectList(new EntityWrapper<QdDeviceAlertOutEntity>().eq("device_id", deviceId).eq("type", 2));
            if (alertOutList.size() > 0) {
                for (QdDeviceAlertOutEntity alertOut : alertOutList) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", alertOut.getId());
                    map.put("deviceId", alertOut.getDeviceId());
                    map.put("serialNumber", alertOut.getSerialNumber());
                    // For alert outputs the warnno stands in the pno slot, and name is the fixed
                    // text "name", so showName is the only label built from real data.
                    map.put("pno", alertOut.getWarnno());
                    map.put("name", "name");
                    map.put("showName", I18nUtil.getMessage("alarm.out") + "-" + alertOut.getWarnno());
                    map.put("alertType", 2);
                    result.add(map);
                }
            }
        }
        return result;
    }

    @Override
    public R nettyUpdateAlertInSwitch(QdDeviceEntity deviceEntity, QdDeviceAlertInEntity deviceAlertInEntity, Integer type) {
        // Command frame: the fixed hex prefix followed by the warnno, the child number and the
        // requested type, each converted with ConvertCode.decimal2fitHex.
        String data = "FE41000700000003" + ConvertCode.decimal2fitHex(Integer.valueOf(deviceAlertInEntity.getWarnno())) + ConvertCode.decimal2fitHex(Integer.valueOf(deviceAlertInEntity.getChildWarnno())) + ConvertCode.decimal2fitHex(type);
        // The switch is stored and logged only when sendCommandAndCheck reports success for this
        // serial number; otherwise nothing is written and a localized error is returned.
        if (nettyUtils.sendCommandAndCheck(data, deviceEntity.getSerialNumber(), "41")) {
            deviceAlertInEntity.setSwitchs(type + "");
            this.baseMapper.updateById(deviceAlertInEntity);
            // A logging failure is caught and logged, so the call still returns ok once the switch
            // is saved. The mode is "开启" for type 1 and "关闭" for type 2, and stays unset for any
            // other type.
            try {
                SysOperationLog sysOperationLog = new SysOperationLog();
                sysOperationLog.setDeviceId(deviceEntity.getDeviceId());
                sysOperationLog.setSerialNumber(deviceEntity.getSerialNumber());
                sysOperationLog.setOperationModule("内部告警");
                sysOperationLog.setModuleNo(deviceAlertInEntity.getWarnno());
                if (type == 1) {
                    sysOperationLog.setOperationMode("开启");
                } else if (2 == type) {
                    sysOperationLog.setOperationMode("关闭");
                }
                sysOperationLogService.insertLog(sysOperationLog);
            } catch (Exception e) {
                log.error(e.getMessage() + "添加操作日志失败！");
            }
            return R.ok();
        }
        return R.error(I18nUtil.getMessage("all.error"));

    }


}
