/*
 * Decodes three-phase meter readings from a device's hex payload into one row per meter number for
 * each serial, and pushes per-phase voltage limits to a device. deviceMeterTwo parses 30-byte
 * records. It inserts the whole batch when the serial has no stored rows, and otherwise copies
 * readings onto stored rows with the same number. setUpperLower sends the limits through
 * sendUpperLower first and writes the entity to the database only when that send reports success.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceMeterTwoDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceMeterTwoEntity;
import com.jl.modules.sys.service.QdDeviceMeterTwoService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service("qdDeviceMeterTwoService")
public class QdDeviceMeterTwoServiceImpl extends ServiceImpl<QdDeviceMeterTwoDao, QdDeviceMeterTwoEntity> implements QdDeviceMeterTwoService {

    @Autowired
    private NettyUtils nettyUtils;

    @Resource
    private QdDeviceMeterTwoDao qdDeviceMeterTwoDao;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        Page<QdDeviceMeterTwoEntity> page = this.selectPage(
                new Query(params).getPage(),
                new EntityWrapper()
                        .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId"))
        );
        return new PageUtils(page);
    }

    @Override
    public void deviceMeterTwo(String data, QdDeviceEntity device) {
        int index = 12;
        // The length is in bytes and is doubled to get hex characters. One record is 60 characters
        // (30 bytes): number 1, status 1, three 2-byte voltage/current pairs, then four 4-byte
        // values. For example, 0x003C = 60 bytes gives 120 characters and 2 meters.
        int len = Integer.parseInt(data.substring(index, index + 4), 16) * 2;
        index += 4;
        // 计算总数
        int count = len / 60;
        List<QdDeviceMeterTwoEntity> meterTwoList = new LinkedList<>();
        for(int i = 0; i < count; i++) {
            QdDeviceMeterTwoEntity meterTwo = new QdDeviceMeterTwoEntity();
            meterTwo.setNumber(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            meterTwo.setStatus(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            // Each phase's voltage uses a 0.1 factor and its current 0.001. For example, 0x0898 =
            // 2200 becomes 220.0 volts.
            meterTwo.setVoltageOne(Integer.parseInt(data.substring(index, index + 4), 16) * 0.1D);
            index += 4;
            meterTwo.setElecOne(Integer.parseInt(data.substring(index, index + 4), 16) * 0.001D);
            index += 4;
            meterTwo.setVoltageTwo(Integer.parseInt(data.substring(index, index + 4), 16) * 0.1D);
            index += 4;
            meterTwo.setElecTwo(Integer.parseInt(data.substring(index, index + 4), 16) * 0.001D);
            index += 4;
            meterTwo.setVoltageThree(Integer.parseInt(data.substring(index, index + 4), 16) * 0.1D);
            index += 4;
            meterTwo.setElecThree(Integer.parseInt(data.substring(index, index + 4), 16) * 0.001D);
            index += 4;
            // intValue reads all 4 bytes as signed. For example, 0xFFFFFFFF gives -1, which
            // becomes -0.1, and 0x000186A0 gives 10000.0.
            meterTwo.setPower(Long.valueOf(data.substring(index, index + 8), 16).intValue() * 0.1D);
            index += 8;
            meterTwo.setNoPower(Long.valueOf(data.substring(index, index + 8), 16).intValue() * 0.1D);
            index += 8;
            // These two go through Integer.parseInt rather than the signed long path above, so
            // only 00000000 to 7FFFFFFF are accepted. A larger value throws NumberFormatException,
            // and nothing from the call is stored.
            meterTwo.setElectricity(Integer.parseInt(data.substring(index, index + 8), 16) * 0.01D);
            index += 8;
            meterTwo.setNoElectricity(Integer.parseInt(data.substring(index, index + 8), 16) * 0.01D);
            index += 8;
            meterTwoList.add(meterTwo);
        }
        // Stored rows are read from the database on every call; no cache is used here.
        List<QdDeviceMeterTwoEntity> list = this.selectList(new EntityWrapper().eq("serial_number", device.getSerialNumber()));
        Date now = new Date();
        if (CollectionUtils.isEmpty(list)) {
            for(QdDeviceMeterTwoEntity meterTwo: meterTwoList) {
                meterTwo.setDeviceId(device.getDeviceId());
                meterTwo.setSerialNumber(device.getSerialNumber());
                meterTwo.setCreateTime(now);
            }
            if (meterTwoList.size() > 0) {
                qdDeviceMeterTwoDao.insertList(meterTwoList);
            }
        } else {
            // There is no break, so every stored row whose number matches is updated, each with
            // its own updateById. Parsed meters whose number is not stored are dropped.
            for(QdDeviceMeterTwoEntity currentMeterTwo : meterTwoList) {
                for (QdDeviceMeterTwoEntity saveMeterTwo : list) {
                    if (saveMeterTwo.getNumber().equals(currentMeterTwo.getNumber())) {
                        saveMeterTwo.setStatus(currentMeterTwo.getStatus());
                        saveMeterTwo.setVoltageOne(currentMeterTwo.getVoltageOne());
                        saveMeterTwo.setElecOne(currentMeterTwo.getElecOne());
                        saveMeterTwo.setVoltageTwo(currentMeterTwo.getVoltageTwo());
                        saveMeterTwo.setElecTwo(currentMeterTwo.getElecTwo());
                        saveMeterTwo.setVoltageThree(currentMeterTwo.getVoltageThree());
                        saveMeterTwo.setElecThree(currentMeterTwo.getElecThree());
                        saveMeterTwo.setPower(currentMeterTwo.getPower());
                        saveMeterTwo.setNoPower(currentMeterTwo.getNoPower());
                        saveMeterTwo.setElectricity(currentMeterTwo.getElectricity());
                        saveMeterTwo.setNoElectricity(currentMeterTwo.getNoElectricity());
                        qdDeviceMeterTwoDao.updateById(saveMeterTwo);
                    }
                }
            }
        }
    }

    /**
     * Runs in a transaction that rolls back on any exception. If the device check fails, false is
     * returned and nothing is written. A frame already sent is not undone by a later rollback.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean setUpperLower(QdDeviceMeterTwoEntity qdDeviceMeterTwoEntity) {
        if (sendUpperLower(qdDeviceMeterTwoEntity)) {
            return this.updateById(qdDeviceMeterTwoEntity);
        }
        return false;
    }

    private boolean sendUpperLower(QdDeviceMeterTwoEntity qdDeviceMeterTwoEntity) {
        // Each limit must be integer text. Long.parseLong in getValue throws NumberFormatException
        // for null, blank or decimal text such as "220.5", which stops the call before anything is
        // sent.
        String aUpper = this.getValue(qdDeviceMeterTwoEntity.getVoltageOneUpper());
        String aLower = this.getValue(qdDeviceMeterTwoEntity.getVoltageOneLower());
        String bUpper = this.getValue(qdDeviceMeterTwoEntity.getVoltageTwoUpper());
        String bLower = this.getValue(qdDeviceMeterTwoEntity.getVoltageTwoLower());
        String cUpper = this.getValue(qdDeviceMeterTwoEntity.getVoltageThreeUpper());
        String cLower = this.getValue(qdDeviceMeterTwoEntity.getVoltageThreeLower());
        // After the fixed header and the "01" byte, the limits follow in phase order A, B, C, with
        // each phase's lower limit before its upper limit.
        String data = "FE" + "42" + "0007" + "0000000E28" + "01" + aLower + aUpper + bLower + bUpper + cLower + cUpper;
        // setUpperLower uses this flag from sendCommandAndCheck with "42" to decide whether to
        // update the row.
        return nettyUtils.sendCommandAndCheck(data, qdDeviceMeterTwoEntity.getSerialNumber(), "42");
    }

    public String getValue(String origin) {
        // The limit is scaled by 10 to match the 0.1 factor used when reading voltages, so "220"
        // becomes 2200. The result is then converted by ConvertCode and filled to 4 characters
        // with '0'.
        return ConvertCode.fill(ConvertCode.decimal2fitHex(Long.parseLong(origin) * 10), 4, '0');
    }

}
