/*
 * Upserts zero-sequence leakage readings from device reports, one row per device and number, and
 * caches the reported list in Redis under the serial number. Records are four bytes each after the
 * length field at characters 12 to 16. queryPage pages the table, which keeps rows from every
 * report, while the cache holds only the latest report.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdDeviceLeakageDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceLeakageEntity;
import com.jl.modules.sys.service.QdDeviceLeakageService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceLeakageService")
public class QdDeviceLeakageServiceImpl extends ServiceImpl<QdDeviceLeakageDao, QdDeviceLeakageEntity> implements QdDeviceLeakageService {
    @Autowired
    private RedisUtils redisUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The device filter applies only for a non-blank deviceId; rows are ordered by number.
        return new PageUtils(this.selectPage(new Query<QdDeviceLeakageEntity>(params).getPage(), new EntityWrapper<QdDeviceLeakageEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("number")));
    }

    /**
     * 零序检测上报：载荷为 4 字节一条的记录 编号(1) 漏电电流(2，mA) 状态(1，1=告警)；按（设备、编号）新增或更新，列表缓存到 Redis
     */
    @Override
    public void deviceLeakage(String data, QdDeviceEntity device) {
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        List<QdDeviceLeakageEntity> list = new ArrayList<>();
        // Eight hex characters per record: a length field of "0004" gives one record, and a zero
        // length caches an empty list.
        for (int i = 16; i + 8 <= 16 + len; i += 8) {
            int key = Integer.parseInt(data.substring(i, i + 2), 16);
            // Lookup by device id and number turns repeat reports into updates; createTime is set
            // only on first insert.
            QdDeviceLeakageEntity row = this.selectOne(new EntityWrapper<QdDeviceLeakageEntity>().eq("device_id", device.getDeviceId()).eq("number", key));
            if (row == null) {
                row = new QdDeviceLeakageEntity();
                row.setDeviceId(device.getDeviceId());
                row.setSerialNumber(device.getSerialNumber());
                row.setNumber(key);
                row.setCreateTime(new Date());
            }
            // Leakage current is stored as the unsigned two-byte integer, so "012C" is 300.
            row.setElec(Integer.parseInt(data.substring(i + 2, i + 6), 16));
            row.setState(Integer.parseInt(data.substring(i + 6, i + 8), 16));
            row.setUpdateTime(new Date());
            this.insertOrUpdate(row);
            list.add(row);
        }
        // The cache is replaced whole with only this report's records.
        redisUtils.set(RedisKeys.getDeviceLeakageListKey(device.getSerialNumber()), list);
    }
}
