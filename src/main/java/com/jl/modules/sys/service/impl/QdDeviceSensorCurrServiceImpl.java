/*
 * Keeps a device's latest per-channel sensor current readings in Redis rather than the database.
 * deviceSensorCurrent decodes a hex report into one entry per channel and merges it into the
 * cached list under the device's serial-number key. queryPage reads that same key and pages the
 * cached list in memory, so it shows only what earlier reports left in the cache.
 */
package com.jl.modules.sys.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdDeviceSensorCurrDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceSensorCurrEntity;
import com.jl.modules.sys.service.QdDeviceSensorCurrService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("qdDeviceSensorCurrService")
public class QdDeviceSensorCurrServiceImpl extends ServiceImpl<QdDeviceSensorCurrDao, QdDeviceSensorCurrEntity> implements QdDeviceSensorCurrService {

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private QdDeviceDao qdDeviceDao;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // deviceId must be present and match a device row, otherwise toString or getSerialNumber
        // throws NullPointerException.
        QdDeviceEntity entity = qdDeviceDao.selectById(params.get("deviceId").toString());
        Query query = new Query<>(params);
        List<QdDeviceSensorCurrEntity> redisList = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceSensorCurrentListKey(entity.getSerialNumber())), QdDeviceSensorCurrEntity.class);
        // An absent or empty cache entry yields an empty page.
        if (CollectionUtils.isEmpty(redisList)) {
            return new PageUtils();
        }
        List<QdDeviceSensorCurrEntity> pageList = PageUtils.listPage(query.getCurrPage(), query.getLimit(), redisList);
        return new PageUtils(pageList, redisList.size(), query.getLimit(), query.getCurrPage());
    }

    /**
     * 处理硬件主动传过来得数据（传感器电流）
     *
     * @param data   硬件传过来的数据
     * @param device 设备
     */
    @Override
    public void deviceSensorCurrent(String data, QdDeviceEntity device) {
        int index = 12;
        //模块数据长度
        int len = Integer.parseInt(data.substring(index, index + 4), 16) * 2;
        //获取数据条数
        int count = len / 8;
        index += 4;
        List<QdDeviceSensorCurrEntity> parsedList = new ArrayList<>();
        // The cache is read before parsing so that the new readings can be merged into it.
        List<QdDeviceSensorCurrEntity> redisList = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceSensorCurrentListKey(device.getSerialNumber())), QdDeviceSensorCurrEntity.class);
        for (int i = 0; i < count; i++) {
            QdDeviceSensorCurrEntity entity = new QdDeviceSensorCurrEntity();
            entity.setDeviceId(device.getDeviceId());
            entity.setSerialNumber(device.getSerialNumber());
            //获取通道
            entity.setPno(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            //获取传感器类型
            entity.setType(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            //当前电流值
            int current = Integer.parseInt(data.substring(index, index + 4), 16);
            entity.setCurrent(Integer.toString(current));
            index += 4;

            parsedList.add(entity);
        }
        // With nothing cached, the parsed list is stored as it is. An empty parse writes nothing.
        if (CollectionUtils.isEmpty(redisList)) {
            // 最后做缓存数据
            if (parsedList.size() > 0) {
                redisUtils.set(RedisKeys.getDeviceSensorCurrentListKey(device.getSerialNumber()), parsedList);
            }
            return;
        }
        boolean[] isNew = new boolean[parsedList.size()];
        List<QdDeviceSensorCurrEntity> addList = new ArrayList<>();
        // Each parsed entry is matched to the first cached entry with the same channel, and only
        // that entry's current is replaced. Unmatched entries are appended, and cached channels
        // absent from this report stay unchanged.
        for (int i = 0; i < parsedList.size(); i++) {
            isNew[i] = true;
            for (QdDeviceSensorCurrEntity redisEntity : redisList) {
                if (parsedList.get(i).getPno().intValue() == redisEntity.getPno().intValue()) {
                    redisEntity.setCurrent(parsedList.get(i).getCurrent());
                    isNew[i] = false;
                    break;
                }
            }
            if (isNew[i]) {
                addList.add(parsedList.get(i));
            }
        }
        if (addList.size() > 0) {
            redisList.addAll(addList);
        }
        // The merged list is written back under the same key even when nothing was added.
        redisUtils.set(RedisKeys.getDeviceSensorCurrentListKey(device.getSerialNumber()), redisList);
    }
}
