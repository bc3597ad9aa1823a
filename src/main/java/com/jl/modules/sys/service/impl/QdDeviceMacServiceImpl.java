/*
 * Stores the port, MAC and IP entries that a device reports as hex text, lists them page by page
 * with alarm state, and sends "33" query and set frames to a device through NettyUtils. deviceMac
 * and deviceMacIp share one layout: a status flag at hex characters 4–5, a byte-count field at
 * characters 12–15, then fixed-width records from character 16. Both hand their parsed rows to
 * saveOrUpdate, which keys each row on serial number plus port. A zero count writes no rows and
 * only caches the status flag in Redis.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceMacDao;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceMacEntity;
import com.jl.modules.sys.service.QdDeviceAlertInService;
import com.jl.modules.sys.service.QdDeviceMacService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QdDeviceMacServiceImpl extends ServiceImpl<QdDeviceMacDao, QdDeviceMacEntity> implements QdDeviceMacService {

    @Resource
    private QdDeviceMacDao qdDeviceMacDao;// 门口机MAC信息管理
    @Autowired
    private QdDeviceAlertInService qdDeviceAlertInService;// 设备告警连接表
    @Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private RedisUtils redisUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The device filter applies only when deviceId is a non-blank string; otherwise rows of
        // every device are paged. Ordering by port keeps entries in port order.
        Page<QdDeviceMacEntity> page = this.selectPage(
                new Query(params).getPage(),
                new EntityWrapper()
                        .eq(StringUtils.isNotBlank((String) params.get("deviceId")),"device_id", params.get("deviceId"))
                .orderBy("port")
        );
        // 补充告警属性
        List<QdDeviceMacEntity> records = page.getRecords();
        // One alert lookup per record: the row of the record's device with warnno 25 whose
        // child_warnno equals the record's port. Records with no such row keep their alarm status unchanged.
        for (int i=0;i<records.size();i++) {
            QdDeviceAlertInEntity qdDeviceAlertInEntity = qdDeviceAlertInService.selectOne(new EntityWrapper().eq("device_id",records.get(i).getDeviceId()).eq("warnno",25).eq("child_warnno",records.get(i).getPort()));
            if(qdDeviceAlertInEntity != null){
                // The state is set on the entity objects held in the page's record list.
                records.get(i).setAlarmStatus(qdDeviceAlertInEntity.getState());
            }
        }
        return new PageUtils(page);
    }

    /**
     * 接收数据 处理数据
     * @param data
     * @param device
     */
    @Override
    public void deviceMac(String data, QdDeviceEntity device) {
        int index = 12;
        // 数据长度
        int len = Integer.parseInt(data.substring(index, index + 4), 16);
        // 使用状况、正常告警信息的Flag
        int status = Integer.parseInt(data.substring(4, 6), 16);
        // With a zero count the flag is cached under "<serial>:35" and the table is untouched.
        // With a non-zero count the flag is parsed but not used.
        if (len == 0) {
            redisUtils.set(device.getSerialNumber() + ":35", status);
            return;
        }
        index += 4;
        // Each record is 8 bytes (16 hex characters): port 1, MAC 6, type 1. For example, a count
        // of 0x0014 = 20 gives 2 records, and the 4 leftover bytes are never read.
        int count = len / 8;
        List<QdDeviceMacEntity> list = new LinkedList<>();
        for(int i = 0; i < count; i++) {
            QdDeviceMacEntity mac = new QdDeviceMacEntity();
            mac.setDeviceId(device.getDeviceId());
            mac.setSerialNumber(device.getSerialNumber());
            // data must hold at least 16 + count × 16 characters. Otherwise substring throws
            // StringIndexOutOfBoundsException before anything is saved.
            mac.setPort(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            String macAddress = "";
            // The six MAC bytes keep the letter case they arrived in and are joined with dashes.
            // For example, "001A2B3C4D5E" becomes "00-1A-2B-3C-4D-5E".
            macAddress += data.substring(index, index + 2) + "-";
            index += 2;
            macAddress += data.substring(index, index + 2) + "-";
            index += 2;
            macAddress += data.substring(index, index + 2) + "-";
            index += 2;
            macAddress += data.substring(index, index + 2) + "-";
            index += 2;
            macAddress += data.substring(index, index + 2) + "-";
            index += 2;
            macAddress += data.substring(index, index + 2);
            index += 2;
            mac.setMacAddress(macAddress);
            mac.setType(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            mac.setCreateTime(new Date());
            list.add(mac);
        }
        this.saveOrUpdate(list);
    }

    /**
     * 接收数据 处理数据
     * @param data
     * @param device
     */
    @Override
    public void deviceMacIp(String data, QdDeviceEntity device) {
        int index = 12;
        // 数据长度
        int len = Integer.parseInt(data.substring(index, index + 4), 16);
        // 使用状况、正常告警信息的Flag
        int status = Integer.parseInt(data.substring(4, 6), 16);
        if (len == 0) {
            redisUtils.set(device.getSerialNumber() + ":33", status);
            return;
        }
        index += 4;
        // Each record is 12 bytes (24 hex characters): port 1, MAC 6, IPv4 4, type 1. A count of
        // 0x0018 = 24 gives 2 records. A zero count is cached under "<serial>:33" instead.
        int count = len / 12;
        List<QdDeviceMacEntity> list = new LinkedList<>();
        for(int i = 0; i < count; i++) {
            QdDeviceMacEntity mac = new QdDeviceMacEntity();
            mac.setDeviceId(device.getDeviceId());
            mac.setSerialNumber(device.getSerialNumber());
            mac.setPort(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            String macAddress = "";
            macAddress += data.substring(index, index + 2) + "-";
            index += 2;
            macAddress += data.substring(index, index + 2) + "-";
            index += 2;
            macAddress += data.substring(index, index + 2) + "-";
            index += 2;
            macAddress += data.substring(index, index + 2) + "-";
            index += 2;
            macAddress += data.substring(index, index + 2) + "-";
            index += 2;
            macAddress += data.substring(index, index + 2);
            index += 2;
            mac.setMacAddress(macAddress);
            String ipAddress = "";
            ipAddress += Integer.parseInt(data.substring(index, index + 2), 16) + ".";
            index += 2;
            ipAddress += Integer.parseInt(data.substring(index, index + 2), 16) + ".";
            index += 2;
            ipAddress += Integer.parseInt(data.substring(index, index + 2), 16) + ".";
            index += 2;
            ipAddress += Integer.parseInt(data.substring(index, index + 2), 16);
            index += 2;
            mac.setIpAddress(ipAddress);
            mac.setType(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            mac.setCreateTime(new Date());
            list.add(mac);
        }
        this.saveOrUpdate(list);
    }

    /**
     * 保存门口机MAC信息
     * @param list
     */
    private  void saveOrUpdate(List<QdDeviceMacEntity> list) {
        // Entries are looked up one at a time by serial number and port. On a match, the stored id
        // is copied so that updateById updates that row; otherwise a new row is inserted. Two
        // entries with the same port in one list end in one row, last updated from the later
        // entry.
        list.forEach(e ->{
            QdDeviceMacEntity stored = this.selectOne(new EntityWrapper().eq("serial_number", e.getSerialNumber()).eq("port", e.getPort()));
            if (stored == null) {
                qdDeviceMacDao.insert(e);
            }else {
                e.setId(stored.getId());
                qdDeviceMacDao.updateById(e);
            }
        });
    }

    @Override
    public void unboundById(String id) {
        qdDeviceMacDao.unboundById(id);
    }

    @Override
    public boolean nettySearchMac(String sn) {
        // The frame is fixed and carries no caller data. The send result is not inspected, so true
        // is returned unless the send throws.
        String data = "FE" + "33" + "000700000000";
        nettyUtils.sendCommandAndIgnore(data, sn);
        return true;
    }

    @Override
    public boolean nettySetMac(String sn, String dataStr) {
        // dataStr is appended as-is after the fixed header, so it must already be encoded like the
        // rest of the frame. True is returned without checking a reply.
        String data = "FE"+ "33" +"0007" + "0000" + dataStr;
        nettyUtils.sendCommandAndIgnore(data, sn);
        return true;
    }

}
