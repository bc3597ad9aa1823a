/*
 * Stores UPS readings reported by devices. deviceUps walks the fixed-size records in a report and
 * looks up each one by device and number. It inserts or updates that row, then caches the records
 * of this report as the device's UPS list in Redis. queryPage reads the database rows, not the
 * cache.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdDeviceUpsDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceUpsEntity;
import com.jl.modules.sys.service.QdDeviceUpsService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceUpsService")
public class QdDeviceUpsServiceImpl extends ServiceImpl<QdDeviceUpsDao, QdDeviceUpsEntity> implements QdDeviceUpsService {
    @Autowired
    private RedisUtils redisUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Without a deviceId parameter all devices' UPS rows are paged, ordered by number.
        return new PageUtils(this.selectPage(new Query<QdDeviceUpsEntity>(params).getPage(), new EntityWrapper<QdDeviceUpsEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("number")));
    }

    /**
     * UPS 上报：载荷为 11 字节一条的记录 编号(1) 状态(1) 输入电压(2，0.1V) 输出电压(2，0.1V) 负载(1，%)
     * 电池电压(2，0.1V) 电池容量(1，%) 温度(1，有符号 ℃)；按（设备、编号）新增或更新，列表缓存到 Redis
     */
    @Override
    public void deviceUps(String data, QdDeviceEntity device) {
        // The length field counts bytes, so it is doubled to get the payload length in hex
        // characters.
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        List<QdDeviceUpsEntity> list = new ArrayList<>();
        // Only whole 22-character records are read and a trailing partial one is skipped, e.g. a
        // length of 22 bytes (44 characters) gives records at 16 and 38.
        for (int i = 16; i + 22 <= 16 + len; i += 22) {
            int number = Integer.parseInt(data.substring(i, i + 2), 16);
            // One query per record finds the existing row for this device and number.
            QdDeviceUpsEntity ups = this.selectOne(new EntityWrapper<QdDeviceUpsEntity>().eq("device_id", device.getDeviceId()).eq("number", number));
            if (ups == null) {
                ups = new QdDeviceUpsEntity();
                ups.setDeviceId(device.getDeviceId());
                ups.setSerialNumber(device.getSerialNumber());
                ups.setNumber(number);
                ups.setCreateTime(new Date());
            }
            ups.setStatus(Integer.parseInt(data.substring(i + 2, i + 4), 16));
            ups.setInputVoltage(String.valueOf(Integer.parseInt(data.substring(i + 4, i + 8), 16) / 10.0));
            ups.setOutputVoltage(String.valueOf(Integer.parseInt(data.substring(i + 8, i + 12), 16) / 10.0));
            ups.setLoadRate(Integer.parseInt(data.substring(i + 12, i + 14), 16));
            ups.setBatteryVoltage(String.valueOf(Integer.parseInt(data.substring(i + 14, i + 18), 16) / 10.0));
            ups.setBatteryCapacity(Integer.parseInt(data.substring(i + 18, i + 20), 16));
            // The byte cast makes the temperature signed, e.g. 0xF6 becomes -10.
            ups.setTemp((int) (byte) Integer.parseInt(data.substring(i + 20, i + 22), 16));
            ups.setUpdateTime(new Date());
            this.insertOrUpdate(ups);
            list.add(ups);
        }
        // The cached list holds only the records of this report and replaces the previous list.
        redisUtils.set(RedisKeys.getDeviceUpsListKey(device.getSerialNumber()), list);
    }
}
