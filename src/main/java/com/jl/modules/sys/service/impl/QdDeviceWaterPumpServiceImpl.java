/*
 * Controls water pumps and fans and records their reported state and running time. Commands go
 * through send, which frames a 2-byte payload of pump number and value. After the device confirms,
 * send stores the new status or mode. deviceWaterPump upserts one row per reported record and
 * opens a run interval with startTime when a unit starts. When the unit stops it closes the
 * interval into runTime. saveWaterPumpRunTime closes every open interval for a device.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceWaterPumpDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceWaterPumpEntity;
import com.jl.modules.sys.service.QdDeviceWaterPumpService;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceWaterPumpService")
public class QdDeviceWaterPumpServiceImpl extends ServiceImpl<QdDeviceWaterPumpDao, QdDeviceWaterPumpEntity> implements QdDeviceWaterPumpService {
    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        return new PageUtils(this.selectPage(new Query<QdDeviceWaterPumpEntity>(params).getPage(), new EntityWrapper<QdDeviceWaterPumpEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId"))
                .eq(StringUtils.isNotBlank((String) params.get("type")), "type", params.get("type")).orderBy("type").orderBy("number")));
    }

    /**
     * 向设备发送：编号(1) 值(1)；成功后保存状态或模式（复位不改状态）
     */
    private boolean send(Long id, String code, int value, boolean mode) {
        QdDeviceWaterPumpEntity pump = this.selectById(id);
        // Nothing is sent for an unknown id, and nothing is saved when the device does not confirm
        // with the same command code.
        if (pump == null || !nettyUtils.sendCommandAndCheck("FE" + code + "000700000002" + ConvertCode.intToHexString(pump.getNumber(), 1)
                + ConvertCode.intToHexString(value, 1), pump.getSerialNumber(), code)) {
            return false;
        }
        if (mode) {
            pump.setMode(value);
        } else if (value != 3) {
            pump.setStatus(value);
        }
        // The result reflects the database update after a confirmed command.
        return this.updateById(pump);
    }

    /**
     * 水泵开关：指令 4E，载荷 编号(1) 状态(1)
     */
    @Override
    public boolean nettySetWaterPumpStatus(Long id, int type) {
        return send(id, "4E", type, false);
    }

    /**
     * 风机开关：指令 4F，载荷 编号(1) 状态(1)
     */
    @Override
    public boolean nettySetWindMachineStatus(Long id, int type) {
        return send(id, "4F", type, false);
    }

    /**
     * 水泵模式：指令 50，载荷 编号(1) 模式(1)
     */
    @Override
    public boolean nettySetWaterPumpMode(Long id, int mode) {
        return send(id, "50", mode, true);
    }

    @Override
    public boolean updateWaterPump(QdDeviceWaterPumpEntity waterPump) {
        // Stamps the update time before saving the caller's entity as given.
        waterPump.setUpdateTime(new Date());
        return this.updateById(waterPump);
    }

    /**
     * 水泵、风机上报：载荷为 4 字节一条的记录 编号(1) 类型(1，0=水泵 1=风机) 状态(1，1=运行) 模式(1)；
     * 按（设备、类型、编号）新增或更新；开始运行时记下时间，停止时累计运行时间
     */
    @Override
    public void deviceWaterPump(String data, QdDeviceEntity device) {
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        // Records are 8 hex characters each, and a trailing partial record is ignored.
        for (int i = 16; i + 8 <= 16 + len; i += 8) {
            int number = Integer.parseInt(data.substring(i, i + 2), 16);
            int type = Integer.parseInt(data.substring(i + 2, i + 4), 16);
            // Rows are keyed by device, type and number, so a pump and a fan may share a number.
            QdDeviceWaterPumpEntity pump = this.selectOne(new EntityWrapper<QdDeviceWaterPumpEntity>()
                    .eq("device_id", device.getDeviceId()).eq("type", type).eq("number", number));
            if (pump == null) {
                pump = new QdDeviceWaterPumpEntity();
                pump.setDeviceId(device.getDeviceId());
                pump.setSerialNumber(device.getSerialNumber());
                pump.setNumber(number);
                pump.setType(type);
                // New rows start at 0 so that addRunTime has a value to add to.
                pump.setRunTime(0L);
                pump.setCreateTime(new Date());
            }
            pump.setStatus(Integer.parseInt(data.substring(i + 4, i + 6), 16));
            pump.setMode(Integer.parseInt(data.substring(i + 6, i + 8), 16));
            // startTime is set only on the first running report, so repeated running reports keep
            // the original start.
            if (pump.getStatus() == 1 && pump.getStartTime() == null) {
                pump.setStartTime(new Date());
            } else if (pump.getStatus() != 1) {
                addRunTime(pump);
            }
            pump.setUpdateTime(new Date());
            // Every column is written, so a start time cleared by addRunTime is stored as null.
            this.insertOrUpdateAllColumn(pump);
        }
    }

    private void addRunTime(QdDeviceWaterPumpEntity pump) {
        if (pump.getStartTime() != null) {
            // Adds whole seconds since the start, e.g. a start 90.7 s ago adds 90, then clears the
            // start so the interval is not counted twice.
            pump.setRunTime(pump.getRunTime() + (System.currentTimeMillis() - pump.getStartTime().getTime()) / 1000);
            pump.setStartTime(null);
        }
    }

    @Override
    public void saveWaterPumpRunTime(QdDeviceEntity device) {
        // Only rows with an open interval are touched, and each is saved with its start time
        // cleared.
        for (QdDeviceWaterPumpEntity pump : this.selectList(new EntityWrapper<QdDeviceWaterPumpEntity>()
                .eq("device_id", device.getDeviceId()).isNotNull("start_time"))) {
            addRunTime(pump);
            this.updateAllColumnById(pump);
        }
    }
}
