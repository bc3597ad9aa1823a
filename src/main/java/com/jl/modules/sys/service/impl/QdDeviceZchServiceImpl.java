/*
 * Manages the recloser (重合闸) channels of a device. deviceZch parses fixed-size report records and
 * upserts one row per device and number. It then caches the records of this report under the
 * device's Redis list key and appends them to history with type 3. queryPage pages that Redis list
 * in memory. nettyUpdateDeviceZchStatus sends the switch command.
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
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdDeviceZchDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceZchEntity;
import com.jl.modules.sys.service.QdDeviceZchService;
import com.jl.modules.sys.service.QdEcHistoryService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("qdDeviceZchService")
public class QdDeviceZchServiceImpl extends ServiceImpl<QdDeviceZchDao, QdDeviceZchEntity> implements QdDeviceZchService {
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private QdDeviceDao qdDeviceDao;
    @Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private QdEcHistoryService qdEcHistoryService;

    /**
     * 设备的重合闸：分页 Redis 中的列表（deviceId 必填）
     */
    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The device is loaded by id to get its serial number; the listing itself comes from
        // Redis, not from the zch table.
        QdDeviceEntity device = qdDeviceDao.selectById(params.get("deviceId").toString());
        Query<QdDeviceZchEntity> query = new Query<>(params);
        List<QdDeviceZchEntity> list = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceZchListKey(device.getSerialNumber())), QdDeviceZchEntity.class);
        // A missing or empty cached list gives an empty page.
        if (CollectionUtils.isEmpty(list)) {
            return new PageUtils();
        }
        // The slice comes from listPage, with the cached list's size as the total.
        return new PageUtils(PageUtils.listPage(query.getCurrPage(), query.getLimit(), list), list.size(), query.getLimit(), query.getCurrPage());
    }

    /**
     * 重合闸上报：载荷为 8 字节一条的记录 编号(1) 状态(1，1=合闸 2=分闸) 电压(2，0.1V) 电流(2) 雷击次数(2)；
     * 按（设备、编号）新增或更新，列表缓存到 Redis，并记入历史
     */
    @Override
    public void deviceZch(String data, QdDeviceEntity device) {
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        List<QdDeviceZchEntity> list = new ArrayList<>();
        // Records are 16 hex characters each, e.g. a length of 16 bytes gives records at 16 and
        // 32.
        for (int i = 16; i + 16 <= 16 + len; i += 16) {
            int number = Integer.parseInt(data.substring(i, i + 2), 16);
            QdDeviceZchEntity zch = this.selectOne(new EntityWrapper<QdDeviceZchEntity>().eq("device_id", device.getDeviceId()).eq("number", number));
            if (zch == null) {
                zch = new QdDeviceZchEntity();
                zch.setDeviceId(device.getDeviceId());
                zch.setSerialNumber(device.getSerialNumber());
                zch.setNumber(number);
                zch.setCreateTime(new Date());
            }
            zch.setType(Integer.parseInt(data.substring(i + 2, i + 4), 16));
            // Voltage is scaled by 0.1, while current is stored as the raw integer.
            zch.setCella(String.valueOf(Integer.parseInt(data.substring(i + 4, i + 8), 16) / 10.0));
            zch.setElec(String.valueOf(Integer.parseInt(data.substring(i + 8, i + 12), 16)));
            zch.setHitCount(Integer.parseInt(data.substring(i + 12, i + 16), 16));
            zch.setUpdateTime(new Date());
            this.insertOrUpdate(zch);
            list.add(zch);
        }
        // The cached list is replaced by this report's records only, and the same list is then
        // sent to history.
        redisUtils.set(RedisKeys.getDeviceZchListKey(device.getSerialNumber()), list);
        qdEcHistoryService.insertDataToRedisList(list, device, 3);
    }

    /**
     * 重合闸开关：指令 4A，载荷 编号(1) 状态(1，1=合闸 2=分闸 3=复位)
     */
    @Override
    public boolean nettyUpdateDeviceZchStatus(String sn, Integer channel, Integer status) {
        // Channel and status are one byte each, after a header that states a 2-byte payload.
        return nettyUtils.sendCommandAndCheck("FE4A000700000002" + ConvertCode.intToHexString(channel, 1) + ConvertCode.intToHexString(status, 1), sn, "4A");
    }
}
