/*
 * Keeps per-port optical power readings and their thresholds for each device, stored as hex
 * strings and shown as converted values. deviceOpticalPower upserts readings reported by a device
 * and seeds default thresholds the first time a port and direction appear. queryPage reads a page
 * back, converts every hex field with ConvertCode.hexString2web and fills alarmStatus for ports 9
 * and 10 from the alert table. nettyUpdateOpticalPower goes the other way: it turns display values
 * back into hex with web2hexString and sends them to the device through NettyUtils. Rows are keyed
 * by device_id, port and rs, with rs "0" and "1" as the two directions.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceOpticalPowerDao;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceOpticalPowerEntity;
import com.jl.modules.sys.service.QdDeviceAlertInService;
import com.jl.modules.sys.service.QdDeviceOpticalPowerService;
import com.jl.modules.utils.AlarmType;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceOpticalPowerService")
public class QdDeviceOpticalPowerServiceImpl extends ServiceImpl<QdDeviceOpticalPowerDao, QdDeviceOpticalPowerEntity> implements QdDeviceOpticalPowerService {

    @Autowired
    private QdDeviceAlertInService qdDeviceAlertInService;

    /**
     * Used for insert and updateById in deviceOpticalPower, while lookups go through the inherited
     * selectOne.
     */
    @Resource
    private QdDeviceOpticalPowerDao qdDeviceOpticalPowerDao;
    
    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The deviceId filter applies only when the parameter is a non-blank string, so without it
        // rows of every device are paged. Rows with port "0" are always left out, and the order is
        // serial_number ascending, port descending, then rs ascending.
        Page<QdDeviceOpticalPowerEntity> page = this.selectPage(
                new Query(params).getPage(),
                new EntityWrapper<QdDeviceOpticalPowerEntity>()
                        .eq(StringUtils.isNotBlank((String)params.get("deviceId")), "device_id", params.get("deviceId"))
                .ne("port", "0").orderBy("serial_number").orderBy("port",false).orderBy("rs")
        );
        // The records are changed in place, so the list handed back to the page at the end carries
        // the converted values and statuses.
        List<QdDeviceOpticalPowerEntity> list = page.getRecords();
        for (QdDeviceOpticalPowerEntity q :list) {
        	
        	// Each stored hex value is replaced by its display form. A null threshold becomes an
        	// empty string instead of being converted, while nowValue is converted as it stands.
        	q.setNowValue(ConvertCode.hexString2web(q.getNowValue()));
        	q.setEarlyWarningValueMax(q.getEarlyWarningValueMax() == null? "":ConvertCode.hexString2web(q.getEarlyWarningValueMax()));
        	q.setEarlyWarningValueMin(q.getEarlyWarningValueMin() == null? "":ConvertCode.hexString2web(q.getEarlyWarningValueMin()));
        	q.setAlarmValueMax(q.getAlarmValueMax() == null? "":ConvertCode.hexString2web(q.getAlarmValueMax()));
        	q.setAlarmValueMin(q.getAlarmValueMin() == null? "":ConvertCode.hexString2web(q.getAlarmValueMin()));
        }
        // Only ports 9 and 10 get an alarm status; all other rows keep the alarmStatus they were
        // loaded with. Port 9 uses child_warnno "1" and port 10 uses "2". For rs "0" the first
        // check is OPTICAL_FIBER_1 with fallback OPTICAL_FIBER_3; for rs "1" it is OPTICAL_FIBER_2
        // with fallback OPTICAL_FIBER_4. If the first alarm row is missing, no status is set. The
        // alarm rows are those of each row's own device.
        for(QdDeviceOpticalPowerEntity qdDeviceOpticalPowerEntity: list ){
            String port = qdDeviceOpticalPowerEntity.getPort();
            // Each of the four branches below runs up to two selectOne queries for a matching row,
            // one for the first alarm type and one for its fallback.
            if(port.equals("9") && qdDeviceOpticalPowerEntity.getRs().equals("0")){
                //端子9 收电
                QdDeviceAlertInEntity qdDeviceAlertInEntity =qdDeviceAlertInService.selectOne(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id",qdDeviceOpticalPowerEntity.getDeviceId()).eq("warnno", AlarmType.OPTICAL_FIBER_1.getWarnno()).eq("child_warnno","1"));
                if(qdDeviceAlertInEntity != null){
                    // A state of 1 on the first alarm type decides the status outright, and the
                    // fallback type is not queried.
                    if(qdDeviceAlertInEntity.getState() == 1){
                        qdDeviceOpticalPowerEntity.setAlarmStatus(1);
                        continue;
                    }else{
                        //如果不是1 就取另一类告警的状态
                        QdDeviceAlertInEntity qdDeviceAlertInEntity1 =qdDeviceAlertInService.selectOne(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id",qdDeviceOpticalPowerEntity.getDeviceId()).eq("warnno", AlarmType.OPTICAL_FIBER_3.getWarnno()).eq("child_warnno","1"));
                        // The fallback's state is copied whatever its value, so a 0 there sets
                        // alarmStatus to 0. If the fallback row is missing, the loaded alarmStatus
                        // stays.
                        if(qdDeviceAlertInEntity1 != null){
                            qdDeviceOpticalPowerEntity.setAlarmStatus(qdDeviceAlertInEntity1.getState());
                        }
                    }
                }
            }else if(port.equals("9") && qdDeviceOpticalPowerEntity.getRs().equals("1")){
                //端子9 发电
                QdDeviceAlertInEntity qdDeviceAlertInEntity =qdDeviceAlertInService.selectOne(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id",qdDeviceOpticalPowerEntity.getDeviceId()).eq("warnno", AlarmType.OPTICAL_FIBER_2.getWarnno()).eq("child_warnno","1"));
                if(qdDeviceAlertInEntity != null){
                    if(qdDeviceAlertInEntity.getState() == 1){
                        qdDeviceOpticalPowerEntity.setAlarmStatus(1);
                        continue;
                    }else{
                        //如果不是1 就取另一类告警的状态
                        QdDeviceAlertInEntity qdDeviceAlertInEntity1 =qdDeviceAlertInService.selectOne(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id",qdDeviceOpticalPowerEntity.getDeviceId()).eq("warnno", AlarmType.OPTICAL_FIBER_4.getWarnno()).eq("child_warnno","1"));
                        if(qdDeviceAlertInEntity1 != null){
                            qdDeviceOpticalPowerEntity.setAlarmStatus(qdDeviceAlertInEntity1.getState());
                        }
                    }
                }
            }else if(port.equals("10") && qdDeviceOpticalPowerEntity.getRs().equals("0")){
                //端子10 收电
                QdDeviceAlertInEntity qdDeviceAlertInEntity =qdDeviceAlertInService.selectOne(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id",qdDeviceOpticalPowerEntity.getDeviceId()).eq("warnno", AlarmType.OPTICAL_FIBER_1.getWarnno()).eq("child_warnno","2"));
                if(qdDeviceAlertInEntity != null){
                    if(qdDeviceAlertInEntity.getState() == 1){
                        qdDeviceOpticalPowerEntity.setAlarmStatus(1);
                        continue;
                    }else{
                        //如果不是1 就取另一类告警的状态
                        QdDeviceAlertInEntity qdDeviceAlertInEntity1 =qdDeviceAlertInService.selectOne(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id",qdDeviceOpticalPowerEntity.getDeviceId()).eq("warnno", AlarmType.OPTICAL_FIBER_3.getWarnno()).eq("child_warnno","2"));
                        if(qdDeviceAlertInEntity1 != null){
                            qdDeviceOpticalPowerEntity.setAlarmStatus(qdDeviceAlertInEntity1.getState());
                        }
                    }
                }
            }else if(port.equals("10") && qdDeviceOpticalPowerEntity.getRs().equals("1")){
                //端子10 发电
                QdDeviceAlertInEntity qdDeviceAlertInEntity =qdDeviceAlertInService.selectOne(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id",qdDeviceOpticalPowerEntity.getDeviceId()).eq("warnno", AlarmType.OPTICAL_FIBER_2.getWarnno()).eq("child_warnno","2"));
                if(qdDeviceAlertInEntity != null){
                    if(qdDeviceAlertInEntity.getState() == 1){
                        qdDeviceOpticalPowerEntity.setAlarmStatus(1);
                        continue;
                    }else{
                        //如果不是1 就取另一类告警的状态
                        QdDeviceAlertInEntity qdDeviceAlertInEntity1 =qdDeviceAlertInService.selectOne(new EntityWrapper<QdDeviceAlertInEntity>().eq("device_id",qdDeviceOpticalPowerEntity.getDeviceId()).eq("warnno", AlarmType.OPTICAL_FIBER_4.getWarnno()).eq("child_warnno","2"));
                        if(qdDeviceAlertInEntity1 != null){
                            qdDeviceOpticalPowerEntity.setAlarmStatus(qdDeviceAlertInEntity1.getState());
                        }
                    }
                }
            }
        }

        page.setRecords(list);
        return new PageUtils(page);
    }

    @Override
    public void deviceOpticalPower(List<QdDeviceOpticalPowerEntity> qdDeviceOpticalPowerEntities) {
        // Each reported entry is matched on device_id, port and rs together, so one port in both
        // directions is kept as two rows.
        for(QdDeviceOpticalPowerEntity e : qdDeviceOpticalPowerEntities){
            QdDeviceOpticalPowerEntity op = selectOne(new EntityWrapper<QdDeviceOpticalPowerEntity>().eq("device_id",e.getDeviceId()).eq("port", e.getPort()).eq("rs", e.getRs()));
            if(op == null){
                // The defaults use the same hex form as device readings, so queryPage converts
                // them like any other value. An rs other than "0" or "1" is inserted with whatever
                // thresholds the entry arrived with.
                if("1".equals(e.getRs())){
                	//发电 默认阀值: 告警 最大值 1EDC 最小值 001E, 预警 最大值 1388 最小值 0032
                	e.setAlarmValueMax("1EDC");
                	e.setAlarmValueMin("001E");
                	e.setEarlyWarningValueMax("1388");
                	e.setEarlyWarningValueMin("0032");
                }else if("0".equals(e.getRs())){
                	//收电 默认阀值: 告警 最大值 189C 最小值 03E8, 预警 最大值 1388 最小值 04B0
                	e.setAlarmValueMax("189C");
                	e.setAlarmValueMin("03E8");
                	e.setEarlyWarningValueMax("1388");
                	e.setEarlyWarningValueMin("04B0");

                }
                // The reported entity itself becomes the new row.
                qdDeviceOpticalPowerDao.insert(e);
            }else{
                // Only the current reading is copied onto the stored row, so its stored thresholds
                // survive every later report.
                op.setNowValue(e.getNowValue());
                qdDeviceOpticalPowerDao.updateById(op);
            }
        }
    }

	@Override
	public boolean nettyUpdateOpticalPower(QdDeviceOpticalPowerEntity qdDeviceOpticalPowerEntity) {
		//设备端子号、收电或发电，再依次为预警最大值、预警最小值、告警最大值、告警最小值
    	StringBuilder sbf = new StringBuilder("FE3200070000000A");
        // Port and rs must be decimal integer strings; each is written as hex by intToHexString
        // with width 1, ahead of the four thresholds.
        sbf.append(ConvertCode.intToHexString(Integer.parseInt(qdDeviceOpticalPowerEntity.getPort()),1));
        sbf.append(ConvertCode.intToHexString(Integer.parseInt(qdDeviceOpticalPowerEntity.getRs()),1));
        // Thresholds arrive in display form, as queryPage returns them, and web2hexString turns
        // each back into hex. A null value makes Double.parseDouble throw NullPointerException,
        // and a blank or non-numeric one throws NumberFormatException, so the empty strings
        // queryPage gives for missing thresholds cannot be sent back unchanged.
        sbf.append(ConvertCode.web2hexString(Double.parseDouble(qdDeviceOpticalPowerEntity.getEarlyWarningValueMax())));
        sbf.append(ConvertCode.web2hexString(Double.parseDouble(qdDeviceOpticalPowerEntity.getEarlyWarningValueMin())));
        sbf.append(ConvertCode.web2hexString(Double.parseDouble(qdDeviceOpticalPowerEntity.getAlarmValueMax())));
        sbf.append(ConvertCode.web2hexString(Double.parseDouble(qdDeviceOpticalPowerEntity.getAlarmValueMin())));
		// The command goes to the device named by the serial number, and the boolean from
		// sendCommandAndCheck is returned. The check key "32" is the same code that follows "FE"
		// at the head of the command.
		return nettyUtils.sendCommandAndCheck(sbf.toString(), qdDeviceOpticalPowerEntity.getSerialNumber(), "32");
	}
	
}
