/*
 * Stores the switch-output states a device reports and sends commands that change one output.
 * deviceOutSet parses a hex frame into pno/state pairs and calls reconnection handling when the
 * device's status is not 1. It then batch-inserts the pairs if the device has no rows yet, or
 * otherwise updates changed states and inserts outputs not yet stored. queryPage pages through the
 * stored rows, and nettyUpdateDeviceOutSetStatus builds and sends the outgoing command.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceOutSetDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceOutSetEntity;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdDeviceOutSetService;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 设备控制输出表(QdDeviceOutSet)表服务实现类
 *
 */
@Service("qdDeviceOutSetService")
public class QdDeviceOutSetServiceImpl extends ServiceImpl<QdDeviceOutSetDao, QdDeviceOutSetEntity> implements QdDeviceOutSetService {

    @Autowired
    private NettyUtils nettyUtils;


    @Autowired
    private RedisUtils redisUtils;

    @Resource
    private QdDeviceOutSetDao qdDeviceOutSetDao;


    @Autowired
    private QdAlertService qdAlertService;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The device_id filter applies only when deviceId is a non-blank string, so otherwise
        // every device's rows are paged; results are always sorted by pno.
        Page<QdDeviceOutSetEntity> page = this.selectPage(
                new Query(params).getPage(),
                new EntityWrapper()
                        .eq(StringUtils.isNotBlank((String)params.get("deviceId")), "device_id", params.get("deviceId"))
                        .orderBy("pno")
        );

        return new PageUtils(page);
    }

    @Override
    public void deviceOutSet(String data, QdDeviceEntity device) {
        int index = 12;
        // The 4-char length field at offset 12 counts bytes and is doubled to give hex chars;
        // records start at offset 16.
        int len = Integer.parseInt(data.substring(index,index+4),16)*2;
        index+=4;

        // 开关输出
        List<QdDeviceOutSetEntity> outSetList = new LinkedList<>();
        // Each record is 4 hex chars: one byte pno, then one byte state. For example, length field
        // 0008 gives len 16 and 4 records; any chars beyond a multiple of 4 are dropped.
        int length = len/4;
        for (int i = 0; i < length; i++) {
            QdDeviceOutSetEntity qdDeviceOutSet = new QdDeviceOutSetEntity();
            qdDeviceOutSet.setPno(Integer.parseInt(data.substring(index,index+2),16));
            index+=2;
            qdDeviceOutSet.setState(Integer.parseInt(data.substring(index,index+2),16));
            index+=2;
            outSetList.add(qdDeviceOutSet);
        }

        List<QdDeviceOutSetEntity> deviceOutSetEntityList = qdDeviceOutSetDao.selectList(new EntityWrapper().eq("device_id", device.getDeviceId()));
        //设备状态非1时处理设备重连
        if (!device.getStatus().equals(1)) {
            this.qdAlertService.deviceReconnection(device);
        }


        // With no stored rows, every parsed output gets the same creation time and all are
        // inserted in one batch; an empty frame inserts nothing.
        if (deviceOutSetEntityList.size() < 1) {
            Date date = new Date();
            for (QdDeviceOutSetEntity qdDeviceOutSet : outSetList) {
                qdDeviceOutSet.setDeviceId(device.getDeviceId());
                qdDeviceOutSet.setSerialNumber(device.getSerialNumber());
                qdDeviceOutSet.setCreateTime(date);
            }
            if (outSetList.size() > 0) {
                qdDeviceOutSetDao.insertList(outSetList);
            }
            return;
        }

        // isNew[m] stays true only when no stored row has output m's pno. A matching row is
        // written only if its state differs, so a repeated identical frame causes no writes.
        // Stored rows whose pno is missing from the frame are left unchanged.
        boolean[] isNew = new boolean[outSetList.size()];
        for (int m = 0; m < outSetList.size(); m++) {
            isNew[m] = true;
            for (QdDeviceOutSetEntity qdDeviceOutSetEntity : deviceOutSetEntityList) {
                if (!qdDeviceOutSetEntity.getPno().equals(outSetList.get(m).getPno())) {
                    continue;
                }
                if (!qdDeviceOutSetEntity.getState().equals(outSetList.get(m).getState())) {
                    qdDeviceOutSetEntity.setState(outSetList.get(m).getState());
                    qdDeviceOutSetDao.updateById(qdDeviceOutSetEntity);
                }
                isNew[m] = false;
                break;
            }
        }

        // Unmatched outputs are inserted one at a time, each with its own timestamp.
        for (int i = 0; i < isNew.length; i++) {
            if (isNew[i]) {
                QdDeviceOutSetEntity entity = outSetList.get(i);
                entity.setDeviceId(device.getDeviceId());
                entity.setSerialNumber(device.getSerialNumber());
                entity.setCreateTime(new Date());
                qdDeviceOutSetDao.insert(entity);
            }
        }
    }

    @Override
    public boolean nettyUpdateDeviceOutSetStatus(String deviceNo, Integer number, Integer type) {

        // Fixed prefix, then the output number and target state converted by
        // ConvertCode.decimal2fitHex; the result of sendCommandAndCheck with EB is returned as is.
        String data = "FEEB000700000002" + ConvertCode.decimal2fitHex(number) + ConvertCode.decimal2fitHex(type);
        return nettyUtils.sendCommandAndCheck(data, deviceNo, "EB");
    }

}
