/*
 * Stores rain and light sensor readings reported by devices and pages through them. deviceRain
 * decodes fixed-size records from a hex frame and upserts each one, keyed by serial number and
 * sensor number, inside one transaction that rolls back on any exception.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.QdDeviceRainDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceRainEntity;
import com.jl.modules.sys.service.QdDeviceRainService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 雨量(QdDeviceRain)表服务实现类
 *
 */
@Service("qdDeviceRainService")
public class QdDeviceRainServiceImpl extends ServiceImpl<QdDeviceRainDao, QdDeviceRainEntity> implements QdDeviceRainService {

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Filters by device_id only when deviceId is a non-blank string; no ordering is applied.
        Page<QdDeviceRainEntity> page = this.selectPage(
                new Query(params).getPage(),
                new EntityWrapper()
                        .eq(StringUtils.isNotBlank((String)params.get("deviceId")), "device_id", params.get("deviceId"))
        );
        return new PageUtils(page);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deviceRain(String data, QdDeviceEntity device) {
        int index = 12;
        // The length field stays in bytes here and is not doubled. Each 20-char record is 10
        // bytes, so any remainder under 10 bytes is ignored.
        int len = Integer.parseInt(data.substring(index,index+4),16);
        index+=4;
        // Each record reads 20 hex chars: number and comStatus (one byte each), then four 2-byte
        // values stored as decimal text. For example, len 20 gives 2 records.
        int count = len/10;
        List<QdDeviceRainEntity> list=new ArrayList<>();
        for (int i=0;i<count;i++){
            QdDeviceRainEntity rain = new QdDeviceRainEntity();
            rain.setSerialNumber(device.getSerialNumber());
            rain.setDeviceId(device.getDeviceId());
            rain.setNumber(Integer.parseInt(data.substring(index,index+2),16));
            index+=2;
            rain.setComStatus(Integer.parseInt(data.substring(index,index+2),16));
            index+=2;
            rain.setRainfall(String.valueOf(Integer.parseInt(data.substring(index,index+4),16)));
            index+=4;
            rain.setLight(String.valueOf(Integer.parseInt(data.substring(index,index+4),16)));
            index+=4;
            rain.setRainfallSensitivity(String.valueOf(Integer.parseInt(data.substring(index,index+4),16)));
            index+=4;
            rain.setLightDeviation(String.valueOf(Integer.parseInt(data.substring(index,index+4),16)));
            index+=4;
            list.add(rain);
        }
        list.forEach(e->{
            // An existing row with the same serial_number and number supplies its id, so
            // insertOrUpdate updates that row instead of adding one, and its createTime is reset
            // to now. New rows get no createTime here.
            QdDeviceRainEntity rain = this.selectOne(new EntityWrapper().eq("serial_number", e.getSerialNumber())
                    .eq("number", e.getNumber()));
            if (rain != null) {
                e.setId(rain.getId());
                e.setCreateTime(new Date());
            }
            this.insertOrUpdate(e);
        });
    }
}
