/*
 * Keeps per-port link state, optical power readings and per-port data values for devices whose
 * open configuration enables pbx, and sends port commands. deviceLink parses a hex frame in
 * stages. The link bitmap goes to saveOrUpdatePbx, which updates both the table and a JSON list
 * cached in Redis under the serial number. Optical power goes to the optical power service, and
 * trailing 8-char values go to insertPbxData. queryPage reads that same cached list, so ports
 * appear only once the cache has been filled.
 */
package com.jl.modules.sys.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDevicePbxDao;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceOpticalPowerEntity;
import com.jl.modules.sys.entity.QdDevicePbxEntity;
import com.jl.modules.sys.service.QdDeviceAlertInService;
import com.jl.modules.sys.service.QdDeviceOpticalPowerService;
import com.jl.modules.sys.service.QdDevicePbxService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.utils.AlarmType;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 设备连接端口表(QdDevicePbx)表服务实现类
 *
 */
@Service("qdDevicePbxService")
public class QdDevicePbxServiceImpl extends ServiceImpl<QdDevicePbxDao, QdDevicePbxEntity> implements QdDevicePbxService {

    @Autowired
    private NettyUtils nettyUtils;

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private QdDeviceAlertInService qdDeviceAlertInService;


    @Resource
    private QdDevicePbxDao qdDevicePbxDao;

    @Autowired
    private QdDeviceOpticalPowerService qdDeviceOpticalPowerService;

    @Autowired
    private QdDeviceService qdDeviceService;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {

        // params must hold deviceId. Paging is done in memory over the cached list, and each row's
        // alarmStatus comes from the SWITCH_LINK_DOWN alert whose child_warnno equals its link.
        // These changes stay on the parsed copies and are not written back to Redis.
        QdDeviceEntity entity = qdDeviceService.selectById(params.get("deviceId").toString());
        Query query = new Query<>(params);
        //从Redis读取当前设备号的开关列表
        List<QdDevicePbxEntity> redisList = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceSwitchListKey(entity.getSerialNumber())), QdDevicePbxEntity.class);

        if (CollectionUtils.isEmpty(redisList)) {
            return new PageUtils();
        }

        List<QdDevicePbxEntity> pageList = PageUtils.listPage(query.getCurrPage(), query.getLimit(), redisList);

        for (int i = 0; i < pageList.size(); i++) {
            QdDeviceAlertInEntity qdDeviceAlertInEntity = qdDeviceAlertInService.selectOne(new EntityWrapper().eq("device_id", params.get("deviceId")).
                    eq("warnno", AlarmType.SWITCH_LINK_DOWN.getWarnno()).eq("child_warnno", pageList.get(i).getLink()));
            if (qdDeviceAlertInEntity != null) {
                pageList.get(i).setAlarmStatus(qdDeviceAlertInEntity.getState());
            }
        }
        return new PageUtils(pageList, redisList.size(), query.getLimit(), query.getCurrPage());
    }

    @Override
    public void deviceLink(String data, QdDeviceEntity device) {

        JSONObject config = qdDeviceService.getOpenConfigBySN(device.getSerialNumber());
        // Frames are ignored entirely when the device has no open configuration or its
        // function.pbx flag is false.
        if (config == null) {
            return;
        }
        if (!config.getJSONObject("function").getBooleanValue("pbx")) {
            return;
        }
        int index = 12;
        // The length field counts bytes and is doubled into hex chars; it is used only to size the
        // trailing data section.
        int len = Integer.parseInt(data.substring(index, index + 4), 16) * 2;
        //交换机链接值
        index += 4;

        String dataCode = data.substring(index, index + 8);
        // The 4-byte bitmap arrives least significant byte first, so byte pairs are swapped before
        // parsing; for example, 05000000 becomes 00000005, which is 5.
        dataCode = dataCode.substring(6, 8) + dataCode.substring(4, 6)
                + dataCode.substring(2, 4) + dataCode.substring(0, 2);
        long num = Long.parseLong(dataCode, 16);
        StringBuilder code = new StringBuilder(Long.toBinaryString(num));
        if (code.toString().equals("0")) {
            code = new StringBuilder("00000000");
        }
        // Padded to at least 8 binary digits, then reversed so chars[0] is bit 0. For 5, 101
        // becomes 00000101 and then 10100000, giving link 1 up, link 2 down and link 3 up.
        while (code.length() < 8) {
            code.insert(0, "0");
        }
        char[] chars = code.reverse().toString().toCharArray();
        List<String> list = new ArrayList<>();
        // Gives one entry per link the device declares; links beyond the available bits are
        // reported as 0.
        for (int i = 0; i < device.getLinkCount(); i++) {
            if (i >= chars.length) {
                list.add("0");
            } else {
                list.add(String.valueOf(chars[i]));
            }
        }
        //交换机状态
        saveOrUpdatePbx(list, device);

        //光功率长度判断
        if (data.length() <= 28) {
            return;
        }
        // Frames of 28 chars or fewer end after the bitmap. Otherwise the offset moves past the
        // bitmap to 24, where two port blocks begin.
        index += 8;
        //光功率
        List<QdDeviceOpticalPowerEntity> qdDeviceOpticalPowerEntities = new ArrayList<>();
        // Two blocks of 10 hex chars: a one-byte port number, then two 2-byte readings tagged rs 0
        // and rs 1, stored as raw hex text. Together they end at offset 44.
        for (int i = 1; i <= 2; i++) {
            String port = Integer.parseInt(data.substring(index, index + 2), 16) + "";
            index += 2;
            for (int j = 0; j < 2; j++) {
                QdDeviceOpticalPowerEntity e = new QdDeviceOpticalPowerEntity();
                e.setDeviceId(device.getDeviceId());
                e.setSerialNumber(device.getSerialNumber());
                e.setPort(port);
                e.setRs(String.valueOf(j));
                e.setNowValue(data.substring(index, index + 4));
                qdDeviceOpticalPowerEntities.add(e);
                index += 4;
            }
        }
        qdDeviceOpticalPowerService.deviceOpticalPower(qdDeviceOpticalPowerEntities);

        // 若没有交换数据
        if (data.length() <= 48) {
            return;
        }
        // Data values start at offset 44, right after the optical blocks. Their count is (len -
        // 28) / 8, which removes the bitmap and optical chars from the body; for example, len 44
        // gives 2 values. Frames of 48 chars or fewer skip this step.
        index = 44;
        List<String> pbxData = new LinkedList<>();
        for (int i = 0; i < (len - 28) / 8; i++) {
            pbxData.add(data.substring(index, index + 8));
            index += 8;
        }
        insertPbxData(device.getSerialNumber(), pbxData);
    }

    /**
     * Takes one "0" or "1" string per link, where position i describes link i + 1. The current
     * list comes from Redis when its key exists, otherwise from the table.
     */
    public void saveOrUpdatePbx(List<String> link, QdDeviceEntity device) {

        List<QdDevicePbxEntity> list;
        //判断缓存中是否已经存在当前设备号的开关列表
        if (!redisUtils.hasKey(RedisKeys.getDeviceSwitchListKey(device.getSerialNumber()))) {
            //缓存中不存在当前设备号的开关列表,查询数据库将结果插入到Redis
            list = this.selectList(new EntityWrapper().eq("serial_number", device.getSerialNumber()));
        } else {
            //缓存中存在当前设备号的开关列表,直接查询Redis
            list = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceSwitchListKey(device.getSerialNumber())), QdDevicePbxEntity.class);
        }
        // With no rows at all, one row per link up to linkCount is created, using the link number
        // as its name, status 1 and a shared creation time. These rows are inserted in a batch and
        // cached.
        if (CollectionUtils.isEmpty(list)) {
            List<QdDevicePbxEntity> devicePbxList = new ArrayList<>();
            Date now = new Date();
            for (int i = 0; i < link.size(); i++) {
                if (i+1 > device.getLinkCount()){
                    break;
                }
                QdDevicePbxEntity entity = new QdDevicePbxEntity();
                entity.setDeviceId(device.getDeviceId());
                entity.setSerialNumber(device.getSerialNumber());
                entity.setPbxName(String.valueOf(i + 1));
                entity.setLink(i + 1);
                entity.setLinkStatus(Integer.valueOf(link.get(i)));
                entity.setStatus(1);
                entity.setCreateTime(now);
                devicePbxList.add(entity);
            }
            if (!CollectionUtils.isEmpty(devicePbxList)) {
                qdDevicePbxDao.insertList(devicePbxList);
                redisUtils.set(RedisKeys.getDeviceSwitchListKey(device.getSerialNumber()), devicePbxList);
            }
        } else {
            // This branch changes linkStatus in the cached list and in the changed rows, and writes
            // the list back to Redis.
            for (int i = 0; i < link.size(); i++) {
                if (i+1 > device.getLinkCount()){
                    break;
                }
                // Rows are matched by link number. Only a row whose status differs is changed,
                // both in the cached entity and in the table; matching rows with equal status are
                // left as they are.
                for (QdDevicePbxEntity qdDevicePbxEntity : list) {
                    if (qdDevicePbxEntity.getLink() == i + 1) {
                        if (Integer.parseInt(link.get(i)) != qdDevicePbxEntity.getLinkStatus()) {
                            qdDevicePbxEntity.setLinkStatus(Integer.valueOf(link.get(i)));
                            qdDevicePbxEntity.setUpdateTime(new Date());
                            // 表中只写连接状态，其余字段（名称、开关）以表为准
                            QdDevicePbxEntity row = new QdDevicePbxEntity();
                            row.setId(qdDevicePbxEntity.getId());
                            row.setLinkStatus(qdDevicePbxEntity.getLinkStatus());
                            row.setUpdateTime(qdDevicePbxEntity.getUpdateTime());
                            this.updateById(row);
                            break;
                        }
                    }
                }
            }
            // The list is written back even when nothing changed, which also fills the cache when
            // the list was read from the table.
            redisUtils.set(RedisKeys.getDeviceSwitchListKey(device.getSerialNumber()), list);
        }
    }

    /**
     * Rows are paired with values by position, so data needs at least as many entries as rows.
     * Each 8-char hex value is stored as decimal text, read as a long so that values above
     * 0x7FFFFFFF fit.
     */
    public void insertPbxData(String sn, List<String> data) {
        // Rows are read from the table, not the cache, so the list written to Redis afterwards
        // replaces the cached one with table values plus the new data.
        List<QdDevicePbxEntity> list = this.selectList(new EntityWrapper().eq("serial_number", sn));
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setPbxData(String.valueOf(Long.parseLong(data.get(i), 16)));
                qdDevicePbxDao.updateById(list.get(i));
            }
            redisUtils.set(RedisKeys.getDeviceSwitchListKey(sn), list);
        }
    }

    @Override
    public void updateStatusByDeviceId(Long id, Integer type) {
        // Passes the device id and type straight to the mapper's updateStatusByDeviceId.
        baseMapper.updateStatusByDeviceId(id, type);
    }

    @Override
    public boolean nettyUpdateStatus(String deviceNo, int link, int type) {
        // Fixed prefix, then link number and state converted by ConvertCode.decimal2fitHex; the
        // result of sendCommandAndCheck with 30 is returned.
        String data = "FE30000700000002" + ConvertCode.decimal2fitHex(link) + ConvertCode.decimal2fitHex(type);
        return nettyUtils.sendCommandAndCheck(data, deviceNo, "30");
    }

    @Override
    public boolean nettySetQuarantine(String deviceNo, String dataStr) {
        // dataStr is appended unchanged, with no conversion; the result of sendCommandAndCheck
        // with 37 is returned.
        String data = "FE37000700000009" + dataStr;
        return nettyUtils.sendCommandAndCheck(data, deviceNo, "37");
    }

    @Override
    public boolean nettyQueryQuarantine(String deviceNo) {
        String data = "FE37000700000000";
        // Sent through sendCommandAndIgnore, and true is returned without looking at any reply.
        nettyUtils.sendCommandAndIgnore(data, deviceNo);
        return true;
    }
}
