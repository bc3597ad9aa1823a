/*
 * Stores circuit breaker reports, caches each device's latest breaker list and protection settings
 * in Redis under its serial number, and switches a breaker through NettyUtils. Both parsers take a
 * hex frame whose characters 12 to 16 hold the payload length in bytes, with the payload starting
 * at character 16. deviceCircuitBreaker upserts one table row per breaker number before caching,
 * while deviceCircuitBreakerConfig writes only to Redis. setStatus depends on a row written by the
 * report path, since that row supplies the breaker number and serial number the command must
 * address.
 */
package com.jl.modules.sys.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceCircuitBreakerDao;
import com.jl.modules.sys.entity.QdDeviceCircuitBreakerEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceCircuitBreakerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceCircuitBreakerService")
public class QdDeviceCircuitBreakerServiceImpl extends ServiceImpl<QdDeviceCircuitBreakerDao, QdDeviceCircuitBreakerEntity> implements QdDeviceCircuitBreakerService {
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        return new PageUtils(this.selectPage(new Query<QdDeviceCircuitBreakerEntity>(params).getPage(), new EntityWrapper<QdDeviceCircuitBreakerEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("number")));
    }

    /**
     * 智能空开上报：载荷为 8 字节一条的记录 编号(1) 状态(1，1=合闸 2=分闸) 电压(2，0.1V) 电流(2，0.01A) 功率(2，W)；
     * 按（设备、编号）新增或更新，列表缓存到 Redis
     */
    @Override
    public void deviceCircuitBreaker(String data, QdDeviceEntity device) {
        // The byte count times two gives hex characters: a length field of "0010" (16 bytes) makes
        // len 32, so records start at 16 and 32; data must hold at least 16 + len characters.
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        List<QdDeviceCircuitBreakerEntity> list = new ArrayList<>();
        // Each record is 16 hex characters; the bound skips a trailing partial record, and a zero
        // length runs no iteration and caches an empty list.
        for (int i = 16; i + 16 <= 16 + len; i += 16) {
            int number = Integer.parseInt(data.substring(i, i + 2), 16);
            // Looking up by device id and breaker number makes repeat reports update the same row
            // instead of adding duplicates; createTime is set only on the first insert.
            QdDeviceCircuitBreakerEntity breaker = this.selectOne(new EntityWrapper<QdDeviceCircuitBreakerEntity>()
                    .eq("device_id", device.getDeviceId()).eq("number", number));
            if (breaker == null) {
                breaker = new QdDeviceCircuitBreakerEntity();
                breaker.setDeviceId(device.getDeviceId());
                breaker.setSerialNumber(device.getSerialNumber());
                breaker.setNumber(number);
                breaker.setCreateTime(new Date());
            }
            breaker.setStatus(Integer.parseInt(data.substring(i + 2, i + 4), 16));
            // Tenths of a volt: "0898" is 2200, stored as "220.0".
            breaker.setVoltage(String.valueOf(Integer.parseInt(data.substring(i + 4, i + 8), 16) / 10.0));
            // Hundredths of an amp: "01F4" is 500, stored as "5.0".
            breaker.setElec(String.valueOf(Integer.parseInt(data.substring(i + 8, i + 12), 16) / 100.0));
            breaker.setPower(String.valueOf(Integer.parseInt(data.substring(i + 12, i + 16), 16)));
            breaker.setUpdateTime(new Date());
            this.insertOrUpdate(breaker);
            list.add(breaker);
        }
        // The cached list holds only the breakers in this report and replaces the previous value
        // whole, while table rows for numbers missing from the report stay as they were.
        redisUtils.set(RedisKeys.getDeviceCircuitBreakerListKey(device.getSerialNumber()), list);
    }

    /**
     * 智能空开保护设置上报：载荷为 7 字节一条的记录 编号(1) 过压(2，0.1V) 欠压(2，0.1V) 过流(2，0.01A)，缓存到 Redis
     */
    @Override
    public void deviceCircuitBreakerConfig(String data, QdDeviceEntity device) {
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        JSONArray config = new JSONArray();
        // Seven-byte records are 14 hex characters: a length field of "000E" makes len 28, so rows
        // are read at 16 and 30.
        for (int i = 16; i + 14 <= 16 + len; i += 14) {
            JSONObject row = new JSONObject();
            row.put("number", Integer.parseInt(data.substring(i, i + 2), 16));
            row.put("overVoltage", Integer.parseInt(data.substring(i + 2, i + 6), 16) / 10.0);
            row.put("underVoltage", Integer.parseInt(data.substring(i + 6, i + 10), 16) / 10.0);
            row.put("overElec", Integer.parseInt(data.substring(i + 10, i + 14), 16) / 100.0);
            config.add(row);
        }
        // These settings are kept only in Redis; no table row is written.
        redisUtils.set(RedisKeys.getCircuitBreakerConfigKey(device.getSerialNumber()), config);
    }

    /**
     * 智能空开开关：指令 49，载荷 编号(1) 状态(1，1=合闸 2=分闸)；id 为空开的行 id，成功后保存状态
     */
    @Override
    public boolean setStatus(String id, int status) {
        QdDeviceCircuitBreakerEntity breaker = this.selectById(id);
        // A missing row returns false without sending; the "0002" length in the prefix matches the
        // two one-byte fields appended after it.
        if (breaker == null || !nettyUtils.sendCommandAndCheck("FE49000700000002" + ConvertCode.intToHexString(breaker.getNumber(), 1)
                + ConvertCode.intToHexString(status, 1), breaker.getSerialNumber(), "49")) {
            return false;
        }
        // The status is saved only after the send check returned true.
        breaker.setStatus(status);
        return this.updateById(breaker);
    }
}
