/*
 * Tracks device air conditioners. deviceAir parses reported 13-byte records, upserts a row per
 * device and unit number, and caches the list in Redis. nettySendDeviceAirSet encodes new cooling
 * and heating thresholds as command 4C for the stored unit and returns the result of
 * NettyUtils.sendCommandAndCheck for reply code 4C. temp and hex convert between the signed 0.1 °C
 * wire form and decimal strings.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceAirDao;
import com.jl.modules.sys.entity.QdDeviceAirEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.service.QdDeviceAirService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceAirService")
public class QdDeviceAirServiceImpl extends ServiceImpl<QdDeviceAirDao, QdDeviceAirEntity> implements QdDeviceAirService {
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The device filter applies only when deviceId is non-blank; rows are sorted by unit
        // number.
        return new PageUtils(this.selectPage(new Query<QdDeviceAirEntity>(params).getPage(), new EntityWrapper<QdDeviceAirEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("number")));
    }

    /**
     * The short cast reads the 16-bit value as signed before scaling: FF9C is -100, giving -10.0,
     * and 00FA is 250, giving 25.0.
     */
    private static String temp(String hex) {
        return String.valueOf((short) Integer.parseInt(hex, 16) / 10.0);
    }

    private static String hex(String temp) {
        // Inverse of temp: the decimal string times ten, rounded, written as two bytes, so 25.0
        // becomes 250 and -10.0 becomes -100 before encoding.
        return ConvertCode.intToHexString((int) Math.round(Double.parseDouble(temp) * 10), 2);
    }

    /**
     * 空调上报：载荷为 13 字节一条的记录 编号(1) 开关(1) 模式(1) 当前温度(2) 制冷开启温度(2) 制冷停止温度(2)
     * 制热开启温度(2) 制热停止温度(2)，温度有符号、单位 0.1℃；按（设备、编号）新增或更新，列表缓存到 Redis
     */
    @Override
    public void deviceAir(String data, QdDeviceEntity device) {
        // Payload length in bytes sits at characters 12–15 and is doubled to hex characters;
        // records start at 16.
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        List<QdDeviceAirEntity> list = new ArrayList<>();
        // Each record is 26 hex characters, and a trailing partial record is skipped.
        for (int i = 16; i + 26 <= 16 + len; i += 26) {
            int number = Integer.parseInt(data.substring(i, i + 2), 16);
            QdDeviceAirEntity air = this.selectOne(new EntityWrapper<QdDeviceAirEntity>().eq("device_id", device.getDeviceId()).eq("number", number));
            if (air == null) {
                air = new QdDeviceAirEntity();
                air.setDeviceId(device.getDeviceId());
                air.setSerialNumber(device.getSerialNumber());
                air.setNumber(number);
                air.setCreateTime(new Date());
            }
            // Power status and mode are stored as the raw codes that were reported.
            air.setPowerStatus(Integer.parseInt(data.substring(i + 2, i + 4), 16));
            air.setStatus(Integer.parseInt(data.substring(i + 4, i + 6), 16));
            air.setCurrentTemp(temp(data.substring(i + 6, i + 10)));
            air.setCoolingTemp(temp(data.substring(i + 10, i + 14)));
            air.setCoolingStopTemp(temp(data.substring(i + 14, i + 18)));
            air.setHeatingTemp(temp(data.substring(i + 18, i + 22)));
            air.setHeatingStopTemp(temp(data.substring(i + 22, i + 26)));
            air.setUpdateTime(new Date());
            this.insertOrUpdate(air);
            list.add(air);
        }
        redisUtils.set(RedisKeys.getDeviceAirListKey(device.getSerialNumber()), list);
    }

    /**
     * 空调设定：指令 4C，载荷 编号(1) 制冷开启温度(2) 制冷停止温度(2) 制热开启温度(2) 制热停止温度(2)，有符号、单位 0.1℃
     */
    @Override
    public boolean nettySendDeviceAirSet(QdDeviceAirEntity air) {
        // The stored row supplies the unit number and serial number; only the four thresholds come
        // from the request.
        QdDeviceAirEntity stored = this.selectById(air.getId());
        String payload = ConvertCode.intToHexString(stored.getNumber(), 1) + hex(air.getCoolingTemp()) + hex(air.getCoolingStopTemp())
                + hex(air.getHeatingTemp()) + hex(air.getHeatingStopTemp());
        // The length field 0009 covers a one-byte unit number plus four two-byte temperatures.
        return nettyUtils.sendCommandAndCheck("FE4C000700000009" + payload, stored.getSerialNumber(), "4C");
    }
}
