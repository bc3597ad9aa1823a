/*
 * Sends network setting changes to a device and saves them only when the send check passes. Both
 * methods build a fixed-size payload through ConvertCode, put its byte count at characters 12 to
 * 16, and then update the row by id. queryPage pages all rows with no filter.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceIpDao;
import com.jl.modules.sys.entity.QdDeviceIpEntity;
import com.jl.modules.sys.service.QdDeviceIpService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceIpService")
public class QdDeviceIpServiceImpl extends ServiceImpl<QdDeviceIpDao, QdDeviceIpEntity> implements QdDeviceIpService {
    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        return new PageUtils(this.selectPage(new Query<QdDeviceIpEntity>(params).getPage(), new EntityWrapper<QdDeviceIpEntity>().orderBy("id")));
    }

    /**
     * 修改设备地址：指令 18，载荷 IP(4) 子网掩码(4) 网关(4) 端口(2)；设备接受后保存到表
     */
    @Override
    public boolean nettyUpdateIpAddress(QdDeviceIpEntity deviceIp) {
        // Each address takes four bytes and the port two, so the payload is 14 bytes, which is the
        // "0E" appended to the prefix; the port must be a decimal integer string.
        String payload = ConvertCode.ipToHex(deviceIp.getIp()) + ConvertCode.ipToHex(deviceIp.getNetmask()) + ConvertCode.ipToHex(deviceIp.getBroadcast())
                + ConvertCode.intToHexString(Integer.parseInt(deviceIp.getPort()), 2);
        // The && skips the table update when the send check fails.
        return nettyUtils.sendCommandAndCheck("FE180007000000" + "0E" + payload, deviceIp.getSerialNumber(), "18") && this.updateById(deviceIp);
    }

    /**
     * 修改设备上报的TCP服务器：指令 19，载荷 服务器IP(4) 端口(2)；设备接受后保存到表
     */
    @Override
    public boolean nettyUpdateTcpInfo(QdDeviceIpEntity deviceIp) {
        // Four bytes of server IP plus two of port make the "06" length.
        String payload = ConvertCode.ipToHex(deviceIp.getServerIp()) + ConvertCode.intToHexString(Integer.parseInt(deviceIp.getServerPort()), 2);
        return nettyUtils.sendCommandAndCheck("FE190007000000" + "06" + payload, deviceIp.getSerialNumber(), "19") && this.updateById(deviceIp);
    }
}
