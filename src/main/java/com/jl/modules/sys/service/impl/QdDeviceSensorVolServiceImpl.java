/*
 * Keeps a device's latest per-channel sensor voltage readings in Redis. deviceSensorVol decodes a
 * hex report and replaces the cached list under the device's serial-number key. queryPage looks
 * the device up by id and pages that cached list in memory, returning an empty page when nothing
 * is cached.
 */
package com.jl.modules.sys.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdDeviceSensorVolDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceSensorVolEntity;
import com.jl.modules.sys.service.QdDeviceSensorVolService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("qdDeviceSensorVolService")
public class QdDeviceSensorVolServiceImpl extends ServiceImpl<QdDeviceSensorVolDao, QdDeviceSensorVolEntity> implements QdDeviceSensorVolService {

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private QdDeviceDao qdDeviceDao;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // deviceId must be present and name an existing device, or a NullPointerException follows.
        QdDeviceEntity entity = qdDeviceDao.selectById(params.get("deviceId").toString());
        Query query = new Query<>(params);
        List<QdDeviceSensorVolEntity> redisList = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceSensorVolListKey(entity.getSerialNumber())), QdDeviceSensorVolEntity.class);
        if (CollectionUtils.isEmpty(redisList)) {
            return new PageUtils();
        }
        List<QdDeviceSensorVolEntity> pageList = PageUtils.listPage(query.getCurrPage(), query.getLimit(), redisList);
        return new PageUtils(pageList, redisList.size(), query.getLimit(), query.getCurrPage());
    }

    /**
     * 处理硬件主动传过来得数据（传感器电压）
     *
     * @param data   硬件传过来的数据
     * @param device 设备
     */
    @Override
    public void deviceSensorVol(String data, QdDeviceEntity device) {
        int index = 12;
        //模块数据长度
        int len = Integer.parseInt(data.substring(index, index + 4), 16) * 2;
        //获取数据条数
        int count = len / 12;
        index += 4;
        List<QdDeviceSensorVolEntity> parsedList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            QdDeviceSensorVolEntity entity = new QdDeviceSensorVolEntity();
            entity.setDeviceId(device.getDeviceId());
            entity.setSerialNumber(device.getSerialNumber());
            //获取通道
            entity.setPno(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            //获取传感器类型
            entity.setType(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            //当前电压值
            double vol = Integer.parseInt(data.substring(index, index + 4), 16) / (double) 10;
            entity.setVol(Double.toString(vol));
            index += 4;
            entity.setState(Integer.parseInt(data.substring(index, index + 2), 16));
            // State is read from one byte, but the offset moves two bytes, which passes the
            // following byte and keeps each record at the 12 characters the count assumes.
            index += 4;
            parsedList.add(entity);
        }
        // 最后做缓存数据
        if (parsedList.size() > 0) {
            // The whole cached list is replaced rather than merged, and an empty parse leaves the
            // old cache in place.
            redisUtils.set(RedisKeys.getDeviceSensorVolListKey(device.getSerialNumber()), parsedList);
        }
    }
}
