/*
 * Appends report snapshots to per-device history lists in Redis. Each item is converted to a JSON
 * object and tagged with the device id, serial number and a common timestamp. Each item is then
 * pushed as a string onto the key chosen by serial number and type.
 */
package com.jl.modules.sys.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdEcHistoryDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdEcHistoryEntity;
import com.jl.modules.sys.service.QdEcHistoryService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdEcHistoryService")
public class QdEcHistoryServiceImpl extends ServiceImpl<QdEcHistoryDao, QdEcHistoryEntity> implements QdEcHistoryService {
    @Autowired
    private RedisUtils redisUtils;

    @Override
    public void insertDataToRedisList(List<?> list, QdDeviceEntity device, int type) {
        // One timestamp is shared by every item of a call, so a report's records share the same
        // time.
        Date now = new Date();
        for (Object item : list) {
            // The cast expects items that fastjson turns into objects, such as entities or maps.
            JSONObject row = (JSONObject) JSON.toJSON(item);
            row.put("deviceId", device.getDeviceId());
            row.put("serialNumber", device.getSerialNumber());
            row.put("time", now);
            // rightPush appends, so each list stays in arrival order with one entry per item.
            redisUtils.rightPush(RedisKeys.getHistoryKey(device.getSerialNumber(), type), row.toJSONString());
        }
    }
}
