/*
 * Upserts door lock and door sensor states from device reports, caches each device's latest door
 * list in Redis, and sends open and close commands. deviceDoor reads three-byte records after the
 * length field at characters 12 to 16, keyed by device id and door number (setno). nettySetDoor
 * addresses the device by serial number only and writes nothing to the table.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdDeviceDoorDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceDoorEntity;
import com.jl.modules.sys.service.QdDeviceDoorService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceDoorService")
public class QdDeviceDoorServiceImpl extends ServiceImpl<QdDeviceDoorDao, QdDeviceDoorEntity> implements QdDeviceDoorService {
    @Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private RedisUtils redisUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Ordered by door number; the device filter applies only when deviceId is non-blank.
        return new PageUtils(this.selectPage(new Query<QdDeviceDoorEntity>(params).getPage(), new EntityWrapper<QdDeviceDoorEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("setno")));
    }

    /**
     * 箱门上报：载荷为 3 字节一条的记录 门号(1) 门锁(1，1=开 2=关) 门磁(1，1=开 0=关)；按（设备、门号）新增或更新，列表缓存到 Redis
     */
    @Override
    public void deviceDoor(String data, QdDeviceEntity device) {
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        List<QdDeviceDoorEntity> list = new ArrayList<>();
        // Three-byte records are 6 hex characters: a length field of "0006" gives len 12, so doors
        // are read at 16 and 22, and any trailing partial record is skipped.
        for (int i = 16; i + 6 <= 16 + len; i += 6) {
            int key = Integer.parseInt(data.substring(i, i + 2), 16);
            // Looking up by device and setno makes repeat reports update the same row; createTime
            // is set only on first insert.
            QdDeviceDoorEntity row = this.selectOne(new EntityWrapper<QdDeviceDoorEntity>().eq("device_id", device.getDeviceId()).eq("setno", key));
            if (row == null) {
                row = new QdDeviceDoorEntity();
                row.setDeviceId(device.getDeviceId());
                row.setSerialNumber(device.getSerialNumber());
                row.setSetno(key);
                row.setCreateTime(new Date());
            }
            row.setSwitchs(Integer.parseInt(data.substring(i + 2, i + 4), 16));
            row.setState(Integer.parseInt(data.substring(i + 4, i + 6), 16));
            row.setUpdateTime(new Date());
            this.insertOrUpdate(row);
            list.add(row);
        }
        // The cached list replaces the earlier one whole and holds only the doors in this report.
        redisUtils.set(RedisKeys.getDeviceDoorListKey(device.getSerialNumber()), list);
    }

    /**
     * 开关门：指令 51，载荷 门号(1) 状态(1，1=开 2=关)
     */
    @Override
    public boolean nettySetDoor(String sn, Integer setno, Integer status) {
        // The prefix ends in the length "0002" for the two bytes that follow, with setno and
        // status each encoded as one byte.
        return nettyUtils.sendCommandAndCheck("FE51000700000002" + ConvertCode.intToHexString(setno, 1) + ConvertCode.intToHexString(status, 1), sn, "51");
    }
}
