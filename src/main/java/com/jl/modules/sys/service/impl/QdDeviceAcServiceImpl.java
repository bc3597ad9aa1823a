/*
 * Stores AC input readings reported by devices. deviceAc parses the hex frame and upserts one row
 * per device, input type and input number. It then caches the list parsed from this report in
 * Redis under the device's AC-list key and passes it to the history service with type 1. queryPage
 * lists the rows, optionally for one device.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdDeviceAcDao;
import com.jl.modules.sys.entity.QdDeviceAcEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceAcService;
import com.jl.modules.sys.service.QdEcHistoryService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceAcService")
public class QdDeviceAcServiceImpl extends ServiceImpl<QdDeviceAcDao, QdDeviceAcEntity> implements QdDeviceAcService {
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private QdEcHistoryService qdEcHistoryService;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The device filter applies only when deviceId is non-blank; rows are sorted by type, then
        // by input number.
        return new PageUtils(this.selectPage(new Query<QdDeviceAcEntity>(params).getPage(), new EntityWrapper<QdDeviceAcEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("type").orderBy("ac_no")));
    }

    /**
     * 交流输入上报：载荷为 7 字节一条的记录 类型(1，1=主输入 2=备用输入) 路号(1，在设备的主、备用输入中唯一) 电压(2，0.1V) 电流(2，0.01A) 状态(1，1=有电)；
     * 按（设备、类型、路号）新增或更新，列表缓存到 Redis，并记入历史
     */
    @Override
    public void deviceAc(String data, QdDeviceEntity device) {
        // Characters 12–15 hold the payload length in bytes, and doubling it gives hex characters;
        // the payload starts at character 16. Example: 001C is 28 bytes, 56 characters, four
        // records.
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        List<QdDeviceAcEntity> list = new ArrayList<>();
        // Each record is 14 hex characters, and the bound stops at the last whole record, so a
        // trailing partial record is ignored.
        for (int i = 16; i + 14 <= 16 + len; i += 14) {
            int type = Integer.parseInt(data.substring(i, i + 2), 16);
            int acNo = Integer.parseInt(data.substring(i + 2, i + 4), 16);
            QdDeviceAcEntity ac = this.selectOne(new EntityWrapper<QdDeviceAcEntity>().eq("device_id", device.getDeviceId()).eq("type", type).eq("ac_no", acNo));
            if (ac == null) {
                ac = new QdDeviceAcEntity();
                ac.setDeviceId(device.getDeviceId());
                ac.setSerialNumber(device.getSerialNumber());
                ac.setType(type);
                ac.setAcNo(acNo);
                ac.setCreateTime(new Date());
            }
            // Voltage is in 0.1 V and current in 0.01 A: raw 0898 (2200) gives 220.0 and raw 01F4
            // (500) gives 5.0.
            ac.setVoltage(String.valueOf(Integer.parseInt(data.substring(i + 4, i + 8), 16) / 10.0));
            ac.setElec(String.valueOf(Integer.parseInt(data.substring(i + 8, i + 12), 16) / 100.0));
            ac.setState(Integer.parseInt(data.substring(i + 12, i + 14), 16));
            ac.setUpdateTime(new Date());
            // A new entity is inserted, and an existing one is updated by primary key while
            // keeping its original createTime.
            this.insertOrUpdate(ac);
            list.add(ac);
        }
        redisUtils.set(RedisKeys.getDeviceAcListKey(device.getSerialNumber()), list);
        qdEcHistoryService.insertDataToRedisList(list, device, 1);
    }
}
