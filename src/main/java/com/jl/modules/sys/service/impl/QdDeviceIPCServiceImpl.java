/*
 * Sends the camera search command and stores the addresses a device reports back, replacing that
 * device's earlier list. deviceIPC treats an empty payload as the command's acknowledgement and
 * leaves the stored rows alone; otherwise it deletes and reinserts the rows within one
 * transaction.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceIPCDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceIPCEntity;
import com.jl.modules.sys.service.QdDeviceIPCService;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("qdDeviceIPCService")
public class QdDeviceIPCServiceImpl extends ServiceImpl<QdDeviceIPCDao, QdDeviceIPCEntity> implements QdDeviceIPCService {
    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        return new PageUtils(this.selectPage(new Query<QdDeviceIPCEntity>(params).getPage(), new EntityWrapper<QdDeviceIPCEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("id")));
    }

    /**
     * 设备搜索到的 IPC（指令 39 的上报）：载荷为 10 字节一条的记录 IP(4) MAC(6)，替换该设备原有的记录；无载荷为搜索指令的应答
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deviceIPC(String data, QdDeviceEntity device) {
        int len = Integer.parseInt(data.substring(12, 16), 16) * 2;
        // Returning before the delete keeps an acknowledgement from wiping the stored list.
        if (len == 0) {
            return;
        }
        // The delete and the inserts share the transaction, so any exception, checked ones
        // included, also rolls back the delete.
        this.delete(new EntityWrapper<QdDeviceIPCEntity>().eq("device_id", device.getDeviceId()));
        // Ten-byte records are 20 hex characters: a length field of "0014" (20 bytes) yields
        // cameras at 16 and 36.
        for (int i = 16; i + 20 <= 16 + len; i += 20) {
            QdDeviceIPCEntity ipc = new QdDeviceIPCEntity();
            ipc.setDeviceId(device.getDeviceId());
            ipc.setSerialNumber(device.getSerialNumber());
            ipc.setIp(ConvertCode.hexToIp(data.substring(i, i + 8)));
            // The lookahead adds a hyphen after every pair except the last: "001A2B3C4D5E" becomes
            // "00-1A-2B-3C-4D-5E".
            ipc.setMac(data.substring(i + 8, i + 20).replaceAll("(..)(?!$)", "$1-"));
            ipc.setCreateTime(new Date());
            this.insert(ipc);
        }
    }

    /**
     * 搜索 IPC：指令 39，无载荷
     */
    @Override
    public boolean nettySearchIPC(String sn) {
        return nettyUtils.sendCommandAndCheck("FE39000700000000", sn, "39");
    }
}
