/*
 * Carries out the linkages triggered by an input alarm. Each linkage row tied to the alarm
 * definition is dispatched by type: type 2 drives an alarm output and type 1 drives a device
 * output, each through a device command in that output's own service. The stored switch or status
 * is changed only when the command returns true, so the database follows what the device accepted.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.modules.sys.dao.QdDeviceAlertLinkageDao;
import com.jl.modules.sys.dao.QdDeviceAlertOutDao;
import com.jl.modules.sys.dao.QdDeviceOutDao;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceAlertLinkageEntity;
import com.jl.modules.sys.entity.QdDeviceAlertOutEntity;
import com.jl.modules.sys.entity.QdDeviceOutEntity;
import com.jl.modules.sys.service.QdDeviceAlertLinkageService;
import com.jl.modules.sys.service.QdDeviceAlertOutService;
import com.jl.modules.sys.service.QdDeviceOutService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceAlertLinkageService")
public class QdDeviceAlertLinkageServiceImpl extends ServiceImpl<QdDeviceAlertLinkageDao, QdDeviceAlertLinkageEntity> implements QdDeviceAlertLinkageService {
    @Autowired
    private QdDeviceAlertOutDao qdDeviceAlertOutDao;
    @Autowired
    private QdDeviceOutDao qdDeviceOutDao;
    @Autowired
    private QdDeviceAlertOutService qdDeviceAlertOutService;
    @Autowired
    private QdDeviceOutService qdDeviceOutService;

    @Override
    public void deviceAlertInLinkage(QdDeviceAlertInEntity alertIn, int state) {
        // Linkages are matched on the alarm's device, alert_type 1 and the alarm definition's id.
        for (QdDeviceAlertLinkageEntity linkage : this.selectList(new EntityWrapper<QdDeviceAlertLinkageEntity>()
                .eq("device_id", alertIn.getDeviceId()).eq("alert_type", 1).eq("alert_id", alertIn.getId()))) {
            // Other linkage types are ignored, and state reaches only alarm-output linkages;
            // device outputs take just the operation.
            if (linkage.getLinkageType() == 2) {
                deviceAlertInLinkageOut(linkage, linkage.getOperationType(), state);
            } else if (linkage.getLinkageType() == 1) {
                QdDeviceOutEntity out = qdDeviceOutDao.selectById(linkage.getLinkageId());
                // A missing output row skips that linkage, and the rest still run.
                if (out != null) {
                    deviceAlertInLinkageIn(out, linkage, linkage.getOperationType());
                }
            }
        }
    }

    @Override
    public void deviceAlertInLinkageOut(QdDeviceAlertLinkageEntity linkage, int operation, int state) {
        QdDeviceAlertOutEntity alertOut = qdDeviceAlertOutDao.selectById(linkage.getLinkageId());
        // The alarm output's type is passed as the command kind, which selects the on/off setting
        // for that output type; operation is the value sent.
        if (alertOut != null && qdDeviceAlertOutService.nettyUpdateAlertOutSwitch(alertOut.getSerialNumber(), alertOut.getType(), alertOut.getWarnno(), operation)) {
            // The switch field is stored as the text of the operation code, and state records the
            // triggering alarm state.
            alertOut.setSwitchs(String.valueOf(operation));
            alertOut.setState(state);
            qdDeviceAlertOutDao.updateById(alertOut);
        }
    }

    @Override
    public void deviceAlertInLinkageIn(QdDeviceOutEntity out, QdDeviceAlertLinkageEntity linkage, int operation) {
        // When the command succeeds, the output's status takes the operation code that was sent.
        if (qdDeviceOutService.nettyUpdateDeviceOutStatus(out.getSerialNumber(), out.getPno(), operation)) {
            out.setStatus(operation);
            qdDeviceOutDao.updateById(out);
        }
    }
}
