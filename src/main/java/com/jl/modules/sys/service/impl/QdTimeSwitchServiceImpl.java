/*
 * Pages time-switch records and adds a display name to each one from the device output row with
 * the same device_id and pno, and inserts new records only when such an output row exists.
 * queryPage reads the device through qdDeviceDao and the output row through qdDeviceOutService.
 * Names set there go only into the returned page and are not written back. insertTimeSwitch copies
 * the output's name or pno and its serial number before saving.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdTimeSwitchDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceOutEntity;
import com.jl.modules.sys.entity.QdTimeSwitchEntity;
import com.jl.modules.sys.service.QdDeviceOutService;
import com.jl.modules.sys.service.QdTimeSwitchService;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdTimeSwitchService")
public class QdTimeSwitchServiceImpl extends ServiceImpl<QdTimeSwitchDao, QdTimeSwitchEntity> implements QdTimeSwitchService {

    @Resource
    private QdDeviceDao qdDeviceDao;
    @Autowired
    private QdDeviceOutService qdDeviceOutService;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // Query turns params into the page request. The device_id filter is added only when
        // deviceId is a non-blank String, so a missing or blank value pages over all devices. Rows
        // are ordered by device, then by output number.
        Page<QdTimeSwitchEntity> page = this.selectPage(
                new Query(params).getPage(),
                new EntityWrapper()
                        .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId"))
                        .orderBy("device_id")
                        .orderBy("pno")
        );

        for(QdTimeSwitchEntity qdTimeSwitchEntity : page.getRecords()){
            // Records whose device no longer exists are skipped and keep whatever objectName they
            // already had.
            QdDeviceEntity device = qdDeviceDao.selectById(qdTimeSwitchEntity.getDeviceId());
            if (device == null) {
                continue;
            }
            // DC outputs are numbered after the AC ones, so the DC label subtracts this count. For
            // example, with acOutCount 4 and a DC output at pno 6, the label gets suffix 2.
            int acCount = device.getAcOutCount();
            QdDeviceOutEntity qdDeviceOutEntity = qdDeviceOutService.selectOne(new EntityWrapper().eq("device_id", qdTimeSwitchEntity.getDeviceId()).eq("pno", qdTimeSwitchEntity.getPno()));
            if (qdDeviceOutEntity != null){
                // A stored non-empty name wins. Otherwise the label is a localized prefix plus a
                // number, and an output of any type other than AC or DC gets no label.
                if (qdDeviceOutEntity.getName() != null && !qdDeviceOutEntity.getName().equals("")){
                    qdTimeSwitchEntity.setObjectName(qdDeviceOutEntity.getName());
                }else {
                    if (qdDeviceOutEntity.getType() == QdDeviceOutServiceImpl.AC){
                        qdTimeSwitchEntity.setObjectName(I18nUtil.getMessage("device.overview.16") + qdTimeSwitchEntity.getPno());
                    }else if (qdDeviceOutEntity.getType() == QdDeviceOutServiceImpl.DC){
                        qdTimeSwitchEntity.setObjectName(I18nUtil.getMessage("device.overview.17") + (qdTimeSwitchEntity.getPno() - acCount));
                    }
                }
            }
        }
        return new PageUtils(page);
    }

    @Override
    public boolean insertTimeSwitch(QdTimeSwitchEntity qdTimeSwitchEntity){
        // With no output row for this device_id and pno, nothing is inserted and false is
        // returned.
        QdDeviceOutEntity qdDeviceOutEntity = qdDeviceOutService.selectOne(new EntityWrapper().eq("device_id", qdTimeSwitchEntity.getDeviceId()).eq("pno", qdTimeSwitchEntity.getPno()));
        if(qdDeviceOutEntity == null){
            return false;
        }
        if(qdDeviceOutEntity.getName() != null && !qdDeviceOutEntity.getName().equals("")){
            qdTimeSwitchEntity.setObjectName(qdDeviceOutEntity.getName());
        }else {
            // Unlike queryPage, the fallback name here is the bare output number, for example "3",
            // with no localized prefix.
            qdTimeSwitchEntity.setObjectName(String.valueOf(qdTimeSwitchEntity.getPno()));
        }
        // The serial number comes from the output row, not from the caller's entity.
        qdTimeSwitchEntity.setSerialNumber(qdDeviceOutEntity.getSerialNumber());
        qdTimeSwitchEntity.setCreateTime(new Date());
        return this.insert(qdTimeSwitchEntity);
    }

}
