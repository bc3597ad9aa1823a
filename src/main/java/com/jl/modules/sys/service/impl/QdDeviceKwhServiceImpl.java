/*
 * Upserts energy totals from device reports, zeroes a device's totals on command, and returns the
 * mapper's power report. nettyResetKwhData loads the device through QdDeviceDao to get its serial
 * number, sends command 48, and only then overwrites the rows that deviceKwh wrote.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdDeviceKwhDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceKwhEntity;
import com.jl.modules.sys.service.QdDeviceKwhService;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceKwhService")
public class QdDeviceKwhServiceImpl extends ServiceImpl<QdDeviceKwhDao, QdDeviceKwhEntity> implements QdDeviceKwhService {
    @Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private QdDeviceDao qdDeviceDao;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        return new PageUtils(this.selectPage(new Query<QdDeviceKwhEntity>(params).getPage(), new EntityWrapper<QdDeviceKwhEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("number")));
    }

    /**
     * 电量上报：载荷为 5 字节一条的记录 编号(1) 电量(4，0.01kWh)；按（设备、编号）新增或更新
     */
    @Override
    public void deviceKwh(String data, QdDeviceEntity device) {
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        // Ten hex characters per record: a length field of "0005" reads one meter at 16.
        for (int i = 16; i + 10 <= 16 + len; i += 10) {
            int number = Integer.parseInt(data.substring(i, i + 2), 16);
            QdDeviceKwhEntity kwh = this.selectOne(new EntityWrapper<QdDeviceKwhEntity>().eq("device_id", device.getDeviceId()).eq("number", number));
            if (kwh == null) {
                kwh = new QdDeviceKwhEntity();
                kwh.setDeviceId(device.getDeviceId());
                kwh.setSerialNumber(device.getSerialNumber());
                kwh.setNumber(number);
                kwh.setCreateTime(new Date());
            }
            // Parsed as a long because four unsigned bytes can exceed int range; "000186A0" is
            // 100000, stored as 1000.0.
            kwh.setKwh(Long.parseLong(data.substring(i + 2, i + 10), 16) / 100.0);
            kwh.setUpdateTime(new Date());
            this.insertOrUpdate(kwh);
        }
    }

    /**
     * 电量清零：指令 48，无载荷；成功后该设备的电量置 0
     */
    @Override
    public boolean nettyResetKwhData(Long deviceId) {
        QdDeviceEntity device = qdDeviceDao.selectById(deviceId);
        // A missing device returns false without sending anything.
        if (device == null || !nettyUtils.sendCommandAndCheck("FE48000700000000", device.getSerialNumber(), "48")) {
            return false;
        }
        // Rows are zeroed one by one with no transaction, and true is returned even when the
        // device has no rows.
        for (QdDeviceKwhEntity kwh : this.selectList(new EntityWrapper<QdDeviceKwhEntity>().eq("device_id", deviceId))) {
            kwh.setKwh(0.0);
            kwh.setUpdateTime(new Date());
            this.updateById(kwh);
        }
        return true;
    }

    @Override
    public Map<String, Object> getReportData() {
        // singletonMap returns an immutable one-entry map holding the report under "list".
        return Collections.singletonMap("list", baseMapper.getPowerReport());
    }
}
