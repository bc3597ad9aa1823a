/*
 * Upserts environment monitoring readings from device reports, one row per device and type, and
 * sends alarm thresholds to a device. deviceHjjc reads four-byte records after the length field at
 * characters 12 to 16. nettySetHj frames a payload built by the caller and writes nothing locally.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceHjjcDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceHjjcEntity;
import com.jl.modules.sys.service.QdDeviceHjjcService;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceHjjcService")
public class QdDeviceHjjcServiceImpl extends ServiceImpl<QdDeviceHjjcDao, QdDeviceHjjcEntity> implements QdDeviceHjjcService {
    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Ordered by type_id; the device filter applies only for a non-blank deviceId.
        return new PageUtils(this.selectPage(new Query<QdDeviceHjjcEntity>(params).getPage(), new EntityWrapper<QdDeviceHjjcEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("type_id")));
    }

    /**
     * 环境监测上报：载荷为 4 字节一条的记录 类型(1，1-7) 当前值(2，有符号) 状态(1，1=告警)；按（设备、类型）新增或更新
     */
    @Override
    public void deviceHjjc(String data, QdDeviceEntity device) {
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        // Eight hex characters per record: a length field of "0008" yields records at 16 and 24.
        for (int i = 16; i + 8 <= 16 + len; i += 8) {
            int key = Integer.parseInt(data.substring(i, i + 2), 16);
            // Keyed by device id and type_id, so each type keeps one row per device.
            QdDeviceHjjcEntity row = this.selectOne(new EntityWrapper<QdDeviceHjjcEntity>().eq("device_id", device.getDeviceId()).eq("type_id", key));
            if (row == null) {
                row = new QdDeviceHjjcEntity();
                row.setDeviceId(device.getDeviceId());
                row.setSerialNumber(device.getSerialNumber());
                row.setTypeId(key);
                row.setCreateTime(new Date());
            }
            // The short cast makes the value signed: "FFFE" becomes -2, stored as a string.
            row.setValue(String.valueOf((short) Integer.parseInt(data.substring(i + 2, i + 6), 16)));
            row.setState(Integer.parseInt(data.substring(i + 6, i + 8), 16));
            row.setUpdateTime(new Date());
            this.insertOrUpdate(row);
        }
    }

    /**
     * 环境监测告警值：指令 52，data 自带长度（0006 类型码(2) 告警值(2) 0000）；ip 为设备的 IP
     */
    @Override
    public boolean nettySetHj(String sn, String ip, String data) {
        // The prefix is 12 characters long, so the first four characters of data land where
        // parsers read the length field; data must therefore begin with its own byte count.
        return nettyUtils.sendCommandAndCheck("FE5200070000" + data, sn, "52");
    }
}
