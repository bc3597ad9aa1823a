/*
 * Records fire detector states from device reports, upserting one row per device and detector
 * number, and pages them. Nothing is cached in Redis, so the table is the only store.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.QdDeviceFireDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceFireEntity;
import com.jl.modules.sys.service.QdDeviceFireService;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceFireService")
public class QdDeviceFireServiceImpl extends ServiceImpl<QdDeviceFireDao, QdDeviceFireEntity> implements QdDeviceFireService {

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        return new PageUtils(this.selectPage(new Query<QdDeviceFireEntity>(params).getPage(), new EntityWrapper<QdDeviceFireEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("number")));
    }

    /**
     * 防火检测上报：载荷为 2 字节一条的记录 编号(1) 状态(1，1=火警)；按（设备、编号）新增或更新
     */
    @Override
    public void deviceFire(String data, QdDeviceEntity device) {
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        // Two-byte records are 4 hex characters: a length field of "0003" gives len 6, so one
        // record is read at 16 and the stray byte at 20 is skipped because 20 + 4 exceeds 22.
        for (int i = 16; i + 4 <= 16 + len; i += 4) {
            int key = Integer.parseInt(data.substring(i, i + 2), 16);
            // Lookup by device id and number turns repeat reports into updates.
            QdDeviceFireEntity row = this.selectOne(new EntityWrapper<QdDeviceFireEntity>().eq("device_id", device.getDeviceId()).eq("number", key));
            if (row == null) {
                row = new QdDeviceFireEntity();
                row.setDeviceId(device.getDeviceId());
                row.setSerialNumber(device.getSerialNumber());
                row.setNumber(key);
                row.setCreateTime(new Date());
            }
            // The state is the raw byte; createTime keeps its first-insert value while updateTime
            // changes on each report.
            row.setState(Integer.parseInt(data.substring(i + 2, i + 4), 16));
            row.setUpdateTime(new Date());
            this.insertOrUpdate(row);
        }
    }
}
