/*
 * Serves one device's managed-switch port list from a JSON list cached in Redis under its serial
 * number, paging it in memory. Each row on the page is decorated before return: formatByte turns
 * its speed into readable text, and its alarm state is copied from the alert table's link-down
 * record for that port.
 */
package com.jl.modules.sys.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdDevicePbxManagedDao;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDevicePbxManagedEntity;
import com.jl.modules.sys.service.QdDeviceAlertInService;
import com.jl.modules.sys.service.QdDevicePbxManagedService;
import com.jl.modules.utils.AlarmType;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 网管交换机
 *
 */
@Service("qdDevicePbxManagedService")
public class QdDevicePbxManagedServiceImpl extends ServiceImpl<QdDevicePbxManagedDao, QdDevicePbxManagedEntity> implements QdDevicePbxManagedService {

    @Autowired
    private QdDeviceAlertInService qdDeviceAlertInService;

    @Autowired
    private QdDeviceDao qdDeviceDao;

    @Autowired
    private RedisUtils redisUtils;


    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // params must hold deviceId; the device row supplies the serial number that keys the
        // cached list.
        QdDeviceEntity entity = qdDeviceDao.selectById(params.get("deviceId").toString());
        Query query = new Query<>(params);
        //从Redis读取当前设备号的交换机列表
        List<QdDevicePbxManagedEntity> redisList = JSONObject.parseArray(redisUtils.get(RedisKeys.getManagedSwitchListKey(entity.getSerialNumber())), QdDevicePbxManagedEntity.class);

        // A missing or empty cache returns an empty page without any alert lookups.
        if (CollectionUtils.isEmpty(redisList)) {
            return new PageUtils();
        }

        List<QdDevicePbxManagedEntity> pageList = PageUtils.listPage(query.getCurrPage(), query.getLimit(), redisList);

        // Changes are made to objects freshly parsed from JSON, so the list in Redis is not
        // altered. The total passed to PageUtils is the size of the whole cached list, not of the
        // page.
        for (int i = 0; i < pageList.size(); i++) {
            pageList.get(i).setSpeed(formatByte(Long.valueOf(pageList.get(i).getSpeed())));
            // Matches on device, the SWITCH_LINK_DOWN alarm number, and child_warnno equal to the
            // port's link; without a match, alarmStatus keeps its parsed value.
            QdDeviceAlertInEntity qdDeviceAlertInEntity = qdDeviceAlertInService.selectOne(new EntityWrapper().eq("device_id", params.get("deviceId")).
                    eq("warnno", AlarmType.SWITCH_LINK_DOWN.getWarnno()).eq("child_warnno", pageList.get(i).getLink()));
            if (qdDeviceAlertInEntity != null) {
                pageList.get(i).setAlarmStatus(qdDeviceAlertInEntity.getState());
            }
        }
        return new PageUtils(pageList, redisList.size(), query.getLimit(), query.getCurrPage());
    }




    /**
     * bps转Kbps/Mbps
     *
     * @param byteNumber bps值
     * @return 格式化后的速率
     */
    public static String formatByte(long byteNumber) {
        //换算单位

        double FORMAT = 1000.0;
        // Divides by 1000, not 1024. For example, 1500 gives 1.5Kbps, 500 gives 0.5Kbps, and
        // 2500000 gives 2500 and then 2.5Mbps; only 0 is shown in bps.
        double kbNumber = byteNumber / FORMAT;
        if (byteNumber == 0) {
            return new DecimalFormat("#.##bps").format(kbNumber);
        }
        if (kbNumber < FORMAT) {
            return new DecimalFormat("#.##Kbps").format(kbNumber);
        }
        double mbNumber = kbNumber / FORMAT;

        return new DecimalFormat("#.##Mbps").format(mbNumber);

    }
}
