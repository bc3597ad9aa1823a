/*
 * Stores and exchanges a device port's serial and network settings, keyed by MCU number.
 * deviceSelectRate decodes a hex reply field by field and upserts it into the rate table for that
 * device and MCU number. nettySetRate encodes the same fields in the same order into an outgoing
 * command. nettyQueryRate sends a request for a single MCU number, and queryPage lists stored
 * rows, optionally for one device.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceRateDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceRateEntity;
import com.jl.modules.sys.service.QdDeviceRateService;
import com.jl.modules.utils.CRC16Utils;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("qdDeviceRateService")
public class QdDeviceRateServiceImpl extends ServiceImpl<QdDeviceRateDao, QdDeviceRateEntity> implements QdDeviceRateService {


    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The device_id condition is added only when deviceId is a non-blank string, so an absent
        // or blank value pages over every device. A non-String value fails the cast with
        // ClassCastException.
        Page<QdDeviceRateEntity> page = this.selectPage(
                new Query<QdDeviceRateEntity>(params).getPage(),
                new EntityWrapper<QdDeviceRateEntity>()
                        .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId"))
        );
        return new PageUtils(page);
    }


    /**
     * 处理硬件异步返回设备的波特率数据信息的通用方法
     *
     * @param data   硬件传过来的数据
     * @param device 设备数据实体表
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deviceSelectRate(String data, QdDeviceEntity device) {
        // Offsets count hex characters, two per byte. The length field sits at characters 12 to
        // 15, so data shorter than 16 characters makes substring throw.
        int index = 12;
        //获取数据长度
        int len = Integer.parseInt(data.substring(index, index + 4), 16);
        // The record below reads 16 bytes (1+4+1+1+1+1+4+2+1), so a shorter declared length is
        // dropped without saving anything.
        if (len < 16) {
            return;
        }
        index += 4;
        //获取电表接口
        QdDeviceRateEntity rate = new QdDeviceRateEntity();
        rate.setMcuNumber(Integer.parseInt(data.substring(index, index + 2), 16));
        index += 2;
        //设备波特率
        rate.setRate(Integer.parseInt(data.substring(index, index + 8), 16));
        index += 8;
        //数据位
        rate.setDataType(Integer.parseInt(data.substring(index, index + 2), 16));
        index += 2;
        //停止位
        rate.setStopType(Integer.parseInt(data.substring(index, index + 2), 16));
        index += 2;
        //检验位
        rate.setCheckType(Integer.parseInt(data.substring(index, index + 2), 16));
        index += 2;
        //流模式
        rate.setFlowType(Integer.parseInt(data.substring(index, index + 2), 16));
        index += 2;
        //ip组
        String ipAddress = "";
        //此处为4字节ip，逐字节拼接
        ipAddress += Integer.parseInt(data.substring(index, index + 2), 16) + ".";
        index += 2;
        ipAddress += Integer.parseInt(data.substring(index, index + 2), 16) + ".";
        index += 2;
        ipAddress += Integer.parseInt(data.substring(index, index + 2), 16) + ".";
        index += 2;
        ipAddress += Integer.parseInt(data.substring(index, index + 2), 16);
        index += 2;
        // Each of the four bytes becomes a decimal octet, so hex C0A80001 yields 192.168.0.1.
        rate.setIp(ipAddress);
        //端口组
        rate.setPort(Integer.parseInt(data.substring(index, index + 4), 16));
        index += 4;
        //IP模式
        rate.setType(Integer.parseInt(data.substring(index, index + 2), 16));
        //获取保存的数据信息
        QdDeviceRateEntity saveRate = this.selectOne(new EntityWrapper<QdDeviceRateEntity>()
                .eq("device_id", device.getDeviceId())
                .eq("mcu_number", rate.getMcuNumber())
        );
        // Rows are matched on device_id plus mcu_number. A found row has every decoded field
        // overwritten but keeps its id, serial number and creation time.
        if (saveRate != null) {
            saveRate.setRate(rate.getRate());
            saveRate.setDataType(rate.getDataType());
            saveRate.setStopType(rate.getStopType());
            saveRate.setCheckType(rate.getCheckType());
            saveRate.setFlowType(rate.getFlowType());
            saveRate.setIp(rate.getIp());
            saveRate.setPort(rate.getPort());
            saveRate.setType(rate.getType());
            this.updateById(saveRate);
        } else {
            // A new row takes its device id and serial number from the passed device. The
            // transaction rolls back this insert, or the update above, on any exception.
            rate.setDeviceId(device.getDeviceId());
            rate.setSerialNumber(device.getSerialNumber());
            rate.setCreateTime(new Date());
            this.insert(rate);
        }
    }

    /**
     * 设置设备波特率（DTU参数）
     *
     * @param deviceNo 设备唯一编号
     * @param params   波特率信息
     * @return 返回发送命令是否成功
     */
    @Override
    public boolean nettySetRate(String deviceNo, Map<String, Object> params) {
        // Fields are appended in the order and byte widths deviceSelectRate reads: selectPortList
        // 1, rate 4, data, stop, check and flow 1 each, IP 4, port 2, type 1. A missing key
        // becomes "null" through String.valueOf, and Integer.parseInt then throws
        // NumberFormatException.
        StringBuilder dataStr = new StringBuilder();
        //获取电表接口
        dataStr.append(ConvertCode.intToHexString(Integer.parseInt(String.valueOf(params.get("selectPortList"))), 1));
        //设备波特率
        dataStr.append(ConvertCode.intToHexString(Integer.parseInt(String.valueOf(params.get("rate"))), 4));
        //数据位
        dataStr.append(ConvertCode.intToHexString(Integer.parseInt(String.valueOf(params.get("dataType"))), 1));
        //停止位
        dataStr.append(ConvertCode.intToHexString(Integer.parseInt(String.valueOf(params.get("stopType"))), 1));
        //检验位
        dataStr.append(ConvertCode.intToHexString(Integer.parseInt(String.valueOf(params.get("checkType"))), 1));
        //流模式
        dataStr.append(ConvertCode.intToHexString(Integer.parseInt(String.valueOf(params.get("flowType"))), 1));
        // ip转16进制
        StringBuilder ipStr = new StringBuilder();
        String[] ips = String.valueOf(params.get("ip")).split("\\.");
        for (String ip : ips) {
            ipStr.append(CRC16Utils.decimal2fitHex(Long.parseLong(ip)));
        }
        dataStr.append(ipStr);
        //端口组
        dataStr.append(ConvertCode.intToHexString(Integer.parseInt(String.valueOf(params.get("port"))), 2));
        //IP模式
        dataStr.append(ConvertCode.intToHexString(Integer.parseInt(String.valueOf(params.get("type"))), 1));
        // The encoded fields follow the fixed prefix, and the result of sendCommandAndCheck with
        // "60" is returned as is.
        String data = "FE60000700000010" + dataStr;
        return nettyUtils.sendCommandAndCheck(data, deviceNo, "60");
    }

    @Override
    public boolean nettyQueryRate(String deviceNo, String mcuNumber) {
        // mcuNumber must parse as a decimal integer and is encoded as one byte after the prefix.
        String data = "FE61000700000001" + ConvertCode.intToHexString(Integer.parseInt(mcuNumber), 1);
        nettyUtils.sendCommandAndIgnore(data, deviceNo);
        // The send does not wait for a reply, so true is returned whatever the device does.
        return true;
    }
}
