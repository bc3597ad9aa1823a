/*
 * Decodes single-phase meter readings from a device's hex payload and keeps one row per meter
 * number for each device serial, with the stored list mirrored in Redis. deviceMeter parses every
 * 26-byte record. It then inserts the whole batch when nothing is stored yet, or copies the
 * readings onto stored meters with matching numbers. When the cached list exists, it stands in for
 * the database as the set of stored meters. It is written back after an insert and after every
 * update pass.
 */
package com.jl.modules.sys.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdDeviceMeterDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceMeterEntity;
import com.jl.modules.sys.service.QdDeviceMeterService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("qdDeviceMeterService")
public class QdDeviceMeterServiceImpl extends ServiceImpl<QdDeviceMeterDao, QdDeviceMeterEntity> implements QdDeviceMeterService {

    @Autowired
    private RedisUtils redisUtils;

    @Resource
    private QdDeviceMeterDao qdDeviceMeterDao;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        Page<QdDeviceMeterEntity> page = this.selectPage(
                new Query(params).getPage(),
                new EntityWrapper()
                        .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId"))
        );
        return new PageUtils(page);
    }

    @Override
    public void deviceMeter(String data, QdDeviceEntity device) {
        int index = 12;
        // The length field counts bytes, so it is doubled to get hex characters. One record is 52
        // characters (26 bytes). For example, 0x0034 = 52 bytes gives 104 characters and 2 meters.
        int len = Integer.parseInt(data.substring(index, index + 4), 16) * 2;
        index += 4;
        // 计算总数
        int count = len / 52;
        List<QdDeviceMeterEntity> meterList = new LinkedList<>();
        for(int i = 0; i < count; i++) {
            QdDeviceMeterEntity meter = new QdDeviceMeterEntity();
            meter.setNumber(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            meter.setStatus(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            // Raw integers are scaled into units. Voltage uses 0.1, so 0x08FC = 2300 becomes
            // 230.0. Current uses 0.001, frequency 0.01 and power factor 0.001.
            meter.setVoltage(Integer.parseInt(data.substring(index, index + 4), 16) * 0.1D);
            index += 4;
            meter.setElec(Integer.parseInt(data.substring(index, index + 4), 16) * 0.001D);
            index += 4;
            meter.setFrequency(Integer.parseInt(data.substring(index, index + 4), 16) * 0.01D);
            index += 4;
            // Four-byte fields go through Long.parseLong, so values above 7FFFFFFF are read as
            // positive numbers and do not fail the way an int parse would.
            meter.setHavePower(Long.parseLong(data.substring(index, index + 8), 16) * 0.1D);
            index += 8;
            meter.setNoPower(Long.parseLong(data.substring(index, index + 8), 16) * 0.1D);
            index += 8;
            meter.setPower(Long.parseLong(data.substring(index, index + 8), 16) * 0.1D);
            index += 8;
            meter.setFactor(Integer.parseInt(data.substring(index, index + 4), 16) * 0.001D);
            index += 4;
            meter.setElectricity(Long.parseLong(data.substring(index, index + 8), 16) * 0.01D);
            index += 8;
            meterList.add(meter);
        }
        List<QdDeviceMeterEntity> list;
        // The JSON list in Redis is used whenever the key exists, even if the table has changed
        // since it was written. The database is read only when the key is absent.
        if (!redisUtils.hasKey(RedisKeys.getDeviceMeterListKey(device.getSerialNumber()))) {
            list = this.selectList(new EntityWrapper().eq("serial_number",device.getSerialNumber()));
        } else {
            list = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceMeterListKey(device.getSerialNumber())), QdDeviceMeterEntity.class);
        }
        Date now = new Date();
        // With no stored meters, the new batch is stamped with serial, device id and one shared
        // time, then written with a single insertList call. An empty batch writes nothing and
        // leaves the cache unchanged.
        if (CollectionUtils.isEmpty(list)) {
            for(QdDeviceMeterEntity meter: meterList) {
                meter.setSerialNumber(device.getSerialNumber());
                meter.setDeviceId(device.getDeviceId());
                meter.setCreateTime(now);
            }
            if (meterList.size() > 0) {
                qdDeviceMeterDao.insertList(meterList);
                redisUtils.set(RedisKeys.getDeviceMeterListKey(device.getSerialNumber()), meterList);
            }
        } else {
            // Readings are copied onto stored meters with the same number, and numbers not already
            // stored are dropped. Each updated meter is saved to its row and to the cache.
            for(QdDeviceMeterEntity currentMeter : meterList) {
                for (QdDeviceMeterEntity saveMeter : list) {
                    if (saveMeter.getNumber().equals(currentMeter.getNumber())) {
                        saveMeter.setStatus(currentMeter.getStatus());
                        saveMeter.setVoltage(currentMeter.getVoltage());
                        saveMeter.setElec(currentMeter.getElec());
                        saveMeter.setFrequency(currentMeter.getFrequency());
                        saveMeter.setHavePower(currentMeter.getHavePower());
                        saveMeter.setNoPower(currentMeter.getNoPower());
                        saveMeter.setPower(currentMeter.getPower());
                        saveMeter.setFactor(currentMeter.getFactor());
                        saveMeter.setElectricity(currentMeter.getElectricity());
                        // The id comes from the stored meter, because parsed meters never get one.
                        // The break stops at the first stored meter with that number.
                        this.updateById(saveMeter);
                        break;
                    }
                }
            }
            // 更新缓存
            redisUtils.set(RedisKeys.getDeviceMeterListKey(device.getSerialNumber()), list);
        }
    }
}
