/*
 * Each run first reads the SNMP version from system config. For every device that has a link IP,
 * it walks four interface columns on that switch and merges each interface row into the stored
 * managed-switch records, keyed by device and interface index. It then caches the refreshed list
 * in Redis under the device's serial number. A device whose walk returns null is skipped, so its
 * stored rows and cache stay as they were.
 */
package com.jl.modules.job.task;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.snmp.SnmpUtil;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDevicePbxManagedEntity;
import com.jl.modules.sys.service.QdDevicePbxManagedService;
import com.jl.modules.sys.service.QdDeviceService;
import com.jl.modules.sys.service.SysConfigService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.snmp4j.mp.SnmpConstants;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时读取各设备网管交换机（设备的 linkIp）的接口：名称、速率、管理状态、POE，存库并缓存列表
 */
@Component
public class SnmpTask {
    /**
     * SNMP 版本（SnmpConstants），由 sys_config 的 SNMP_VERSION 读得：1 为 v1，其余为 v2c
     */
    public static int version = SnmpConstants.version2c;

    private static final String IF_DESCR = "1.3.6.1.2.1.2.2.1.2";
    private static final String IF_SPEED = "1.3.6.1.2.1.2.2.1.5";
    private static final String IF_ADMIN_STATUS = "1.3.6.1.2.1.2.2.1.7";
    private static final String POE_STATUS = "1.3.6.1.4.1.12284.5.2.1.1.3";

    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private QdDeviceService qdDeviceService;
    @Autowired
    private QdDevicePbxManagedService qdDevicePbxManagedService;
    @Autowired
    private RedisUtils redisUtils;

    @Scheduled(fixedDelayString = "${jldyx.snmpTaskInterval:60000}")
    public void run() {
        // Only the exact string "1" selects v1. A missing value, or any other value, falls back to
        // v2c.
        version = "1".equals(sysConfigService.getValue("SNMP_VERSION")) ? SnmpConstants.version1 : SnmpConstants.version2c;
        // Null and empty link_ip values are filtered out, so every walk has an address.
        for (QdDeviceEntity device : qdDeviceService.selectList(new EntityWrapper<QdDeviceEntity>().isNotNull("link_ip").ne("link_ip", ""))) {
            // Each map entry is keyed by interface index. Its array is read below in the order the
            // columns are passed here: 0 name, 1 speed, 2 admin status, 3 POE.
            Map<Integer, String[]> table = SnmpUtil.walkTable(version, device.getLinkIp(), IF_DESCR, IF_SPEED, IF_ADMIN_STATUS, POE_STATUS);
            if (table == null) {
                continue;
            }
            // Existing rows for this device, keyed by interface index. On a duplicate index the
            // merge function keeps the first row, so toMap does not throw.
            Map<Integer, QdDevicePbxManagedEntity> stored = qdDevicePbxManagedService.selectList(new EntityWrapper<QdDevicePbxManagedEntity>()
                    .eq("device_id", device.getDeviceId())).stream().collect(Collectors.toMap(QdDevicePbxManagedEntity::getLink, Function.identity(), (a, b) -> a));
            List<QdDevicePbxManagedEntity> list = new ArrayList<>();
            for (Map.Entry<Integer, String[]> row : table.entrySet()) {
                // Reusing the stored entity keeps its id, so insertOrUpdate updates that row. An
                // index seen for the first time gets a new entity and is inserted.
                QdDevicePbxManagedEntity e = stored.getOrDefault(row.getKey(), new QdDevicePbxManagedEntity());
                e.setDeviceId(device.getDeviceId());
                e.setSerialNumber(device.getSerialNumber());
                e.setPbxIp(device.getLinkIp());
                e.setLink(row.getKey());
                e.setLinkName(row.getValue()[0]);
                // A missing speed is stored as "0", while a missing status or POE value stays
                // null.
                e.setSpeed(row.getValue()[1] == null ? "0" : row.getValue()[1]);
                // A non-numeric status or POE value throws NumberFormatException, which ends this
                // run for the remaining devices.
                e.setStatus(row.getValue()[2] == null ? null : Integer.valueOf(row.getValue()[2]));
                e.setPoeStatus(row.getValue()[3] == null ? null : Integer.valueOf(row.getValue()[3]));
                e.setUpdateTime(new Date());
                qdDevicePbxManagedService.insertOrUpdate(e);
                list.add(e);
            }
            // The cache holds only the interfaces seen in this walk. Stored rows for interfaces no
            // longer reported stay in the database but drop out of the cached list.
            redisUtils.set(RedisKeys.getManagedSwitchListKey(device.getSerialNumber()), list);
        }
    }
}
