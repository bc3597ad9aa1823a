/*
 * Upserts battery readings from device reports, one row per device and battery number, and caches
 * the reported list in Redis under the device serial number. The payload after the length field at
 * characters 12 to 16 is read as eight-byte records, with current and temperature taken as signed
 * values.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdDeviceElectricDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceElectricEntity;
import com.jl.modules.sys.service.QdDeviceElectricService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceElectricService")
public class QdDeviceElectricServiceImpl extends ServiceImpl<QdDeviceElectricDao, QdDeviceElectricEntity> implements QdDeviceElectricService {
    @Autowired
    private RedisUtils redisUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        return new PageUtils(this.selectPage(new Query<QdDeviceElectricEntity>(params).getPage(), new EntityWrapper<QdDeviceElectricEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("number")));
    }

    /**
     * 电池上报：载荷为 8 字节一条的记录 编号(1) 电压(2，0.1V) 电流(2，有符号 0.01A) 容量(1，%) 温度(1，有符号 ℃) 状态(1)；按（设备、编号）新增或更新，列表缓存到 Redis
     */
    @Override
    public void deviceElectric(String data, QdDeviceEntity device) {
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        List<QdDeviceElectricEntity> list = new ArrayList<>();
        // Sixteen hex characters per record: a length field of "0008" reads one battery at 16, and
        // a leftover shorter than a record is ignored.
        for (int i = 16; i + 16 <= 16 + len; i += 16) {
            int key = Integer.parseInt(data.substring(i, i + 2), 16);
            QdDeviceElectricEntity row = this.selectOne(new EntityWrapper<QdDeviceElectricEntity>().eq("device_id", device.getDeviceId()).eq("number", key));
            if (row == null) {
                row = new QdDeviceElectricEntity();
                row.setDeviceId(device.getDeviceId());
                row.setSerialNumber(device.getSerialNumber());
                row.setNumber(key);
                row.setCreateTime(new Date());
            }
            row.setVoltage(String.valueOf(Integer.parseInt(data.substring(i + 2, i + 6), 16) / 10.0));
            // The short cast applies before the division, so the two bytes read as signed: "FF9C"
            // is 65436 as an int, -100 as a short, and is stored as "-1.0".
            row.setElec(String.valueOf((short) Integer.parseInt(data.substring(i + 6, i + 10), 16) / 100.0));
            // Capacity is the raw unsigned byte.
            row.setCapacity(Integer.parseInt(data.substring(i + 10, i + 12), 16));
            // The byte cast makes temperature signed: "F6" is 246 unsigned and -10 after the cast.
            row.setTemp((int) (byte) Integer.parseInt(data.substring(i + 12, i + 14), 16));
            row.setStatus(Integer.parseInt(data.substring(i + 14, i + 16), 16));
            row.setUpdateTime(new Date());
            this.insertOrUpdate(row);
            list.add(row);
        }
        // The cache is replaced whole with only this report's batteries.
        redisUtils.set(RedisKeys.getDeviceElectricListKey(device.getSerialNumber()), list);
    }
}
