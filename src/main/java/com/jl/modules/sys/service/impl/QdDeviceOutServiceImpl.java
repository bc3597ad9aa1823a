/*
 * Tracks each device's power outputs, numbered by pno and split into AC and DC by the device's AC
 * output count. devicePower and deviceCurrent parse hex frames into output entities and pass them
 * to saveAndUpdate. saveAndUpdate merges them with the device's known outputs, which come from
 * Redis under the serial number or from the database: it inserts new ports, updates changed ones,
 * and pushes history and a text log. queryPage reads outputs back, attaches alarm and cut-off
 * state from the alert table and renumbers DC outputs from 1. The netty methods build hex commands
 * that switch outputs and set current limits on the device.
 */
package com.jl.modules.sys.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.job.task.TxtLogger2;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceAlertInDao;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdDeviceOutDao;
import com.jl.modules.sys.entity.QdDeviceAlertInEntity;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceOutEntity;
import com.jl.modules.sys.service.QdDeviceOutService;
import com.jl.modules.sys.service.QdEcHistoryService;
import com.jl.modules.utils.AlarmType;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceOutService")
public class QdDeviceOutServiceImpl extends ServiceImpl<QdDeviceOutDao, QdDeviceOutEntity> implements QdDeviceOutService {

	@Autowired
    private NettyUtils nettyUtils;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private QdEcHistoryService qdEcHistoryService;

    @Resource
    private QdDeviceOutDao qdDeviceOutDao;
    @Resource
    private QdDeviceAlertInDao qdDeviceAlertInDao;
    @Resource
    private QdDeviceDao qdDeviceDao;

    private static final Logger log = LoggerFactory.getLogger(QdDeviceOutServiceImpl.class);

    /**
     * Type codes stored on each output: AC for a pno up to the device's acOutCount, DC above it.
     */
    public static final int AC = 1;
    public static final int DC = 2;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        Page<QdDeviceOutEntity> page = this.selectPage(
                new Query(params).getPage(),
                new EntityWrapper<QdDeviceOutEntity>()
                        .eq(StringUtils.isNotBlank((String)params.get("deviceId")), "device_id", params.get("deviceId"))
                        .orderBy("pno")
        );
        // params must hold deviceId for this lookup. For an unknown device the page is returned
        // without alarm fields or DC renumbering.
        QdDeviceEntity entity = qdDeviceDao.selectById(params.get("deviceId").toString());        
        if (entity == null) {
            return new PageUtils(page);
        }

        try {
            List<QdDeviceOutEntity> records = page.getRecords();
            int acCount = entity.getAcOutCount();
            // Only child_warnno values other than "0" are loaded, and "* 1" orders them as numbers
            // rather than as text.
            List<QdDeviceAlertInEntity> acList = qdDeviceAlertInDao.selectList(new EntityWrapper<QdDeviceAlertInEntity>()
                    .eq( "device_id", params.get("deviceId"))
                    .eq("warnno", AlarmType.AC_OUT.getWarnno())
                    .ne("child_warnno", "0")
                    .orderBy("child_warnno * 1"));
            List<QdDeviceAlertInEntity> dcList = qdDeviceAlertInDao.selectList(new EntityWrapper<QdDeviceAlertInEntity>()
                    .eq( "device_id", params.get("deviceId"))
                    .eq("warnno", AlarmType.DC_OUT.getWarnno())
                    .ne("child_warnno", "0")
                    .orderBy("child_warnno * 1"));
            List<QdDeviceAlertInEntity> stList = qdDeviceAlertInDao.selectList(new EntityWrapper<QdDeviceAlertInEntity>()
                    .eq( "device_id", params.get("deviceId"))
                    .eq("warnno", AlarmType.CUT_OFF.getWarnno())
                    .ne("child_warnno", "0")
                    .orderBy("child_warnno * 1"));
            for (QdDeviceOutEntity out : records) {
                for (QdDeviceAlertInEntity alertIn : acList) {
                    if (out.getType().equals(AC) && out.getPno().equals(Integer.parseInt(alertIn.getChildWarnno()))) {
                        out.setAlarmStatus(alertIn.getState());
                    }
                }
                for (QdDeviceAlertInEntity alertIn : dcList) {
                    // DC alerts count from 1 while stored DC outputs follow the AC ones, so the
                    // alert number is shifted by acCount. With 4 AC outputs, DC alert "1" matches
                    // pno 5.
                    if (out.getType().equals(DC) && out.getPno().equals(Integer.parseInt(alertIn.getChildWarnno()) + acCount)) {
                        out.setAlarmStatus(alertIn.getState());
                    }
                }
                for (QdDeviceAlertInEntity alertIn : stList) {
                    // Cut-off state is matched on the stored pno for outputs of every type, so it
                    // must run before the DC renumbering below.
                    if (out.getPno().equals(Integer.parseInt(alertIn.getChildWarnno()))) {
                        out.setStealStatus(alertIn.getState());
                    }
                }
                if (out.getType().equals(DC)) {
                    // DC outputs are shown numbered from 1: with 4 AC outputs, stored pno 5
                    // becomes 1. Only the returned record changes.
                    out.setPno(out.getPno() - acCount);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric child_warnno, is only logged. Records already
            // processed keep their changes, and the rest are returned as loaded.
            log.error("设备解析输出告警异常！");
        }

        return new PageUtils(page);
    }

    @Override
    public void devicePower(String data, QdDeviceEntity device) {
        // Positions count hex characters. The length field at characters 12 to 15 holds a byte
        // count, which is doubled to get characters.
        int index = 12;
        int len = Integer.parseInt(data.substring(index, index + 4), 16) * 2;
        index += 4;
        // Each entry takes 12 characters: pno and state with 2 each, then voltage and current with
        // 4 each. A length field of 0018 gives 24 bytes, 48 characters and 4 entries; any
        // remainder is dropped.
        int count = len / 12;
        List<QdDeviceOutEntity> outList = new LinkedList<>();
        for (int i = 0; i < count; i++) {
            QdDeviceOutEntity out = new QdDeviceOutEntity();
            out.setPno(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            out.setState(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            // Only entries with state 0, 1 or 2 are kept; the cell and elec fields of others are skipped.
            if (out.getState() == 0 || out.getState() == 1 || out.getState() == 2) {
                // Both 0 and FFFF are stored as "0". Other voltages are in tenths, so 2300 becomes
                // "230.0", while current is stored as the raw integer.
                int cell =  Integer.parseInt(data.substring(index, index + 4), 16);
                if (cell == 0 || cell == 0xFFFF) {
                    out.setCella("0");
                } else {
                    out.setCella(String.valueOf(cell / 10.0));
                }
                index += 4;
                int elec = Integer.parseInt(data.substring(index, index + 4), 16);
                if (elec == 0 || elec == 0xFFFF) {
                    out.setElec("0");
                } else {
                    out.setElec(String.valueOf(elec));
                }
                index += 4;
                outList.add(out);
            } else {
                // Skipping the 8 characters of voltage and current keeps the index aligned with
                // the next entry.
                index += 8;
            }
        }
        this.saveAndUpdate(outList, device);
    }

    @Override
    public void deviceCurrent(String data, QdDeviceEntity device) {
        int index = 12;
        // Same frame layout as devicePower, but each entry has 10 characters: pno, state and a
        // 6-character current. A length of 000F gives 15 bytes, 30 characters and 3 entries.
        int len = Integer.parseInt(data.substring(index, index + 4), 16) * 2;
        index += 4;
        int count = len / 10;
        List<QdDeviceOutEntity> outList = new LinkedList<>();
        for (int i = 0; i < count; i++) {
            QdDeviceOutEntity out = new QdDeviceOutEntity();
            out.setPno(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            out.setState(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            // No voltage is set, so cella stays null and saveAndUpdate keeps the stored one.
            out.setElec(String.valueOf(Integer.parseInt(data.substring(index, index + 6), 16)));
            index += 6;
            outList.add(out);
        }
        this.saveAndUpdate(outList, device);
    }

    /**
     * Redis, when it holds the key, takes priority over the database as the list of known outputs.
     * The list written back holds every known output, not only the reported ones.
     */
    public void saveAndUpdate(List<QdDeviceOutEntity> outList, QdDeviceEntity device) {
        List<QdDeviceOutEntity> deviceOutEntityList;
        if (!redisUtils.hasKey(RedisKeys.getDeviceOutListKey(device.getSerialNumber()))) {
            deviceOutEntityList = this.selectList(new EntityWrapper<QdDeviceOutEntity>().eq("device_id", device.getDeviceId()));
        } else {
            deviceOutEntityList = JSONObject.parseArray(redisUtils.get(RedisKeys.getDeviceOutListKey(device.getSerialNumber())), QdDeviceOutEntity.class);
        }
        // With no known outputs, every reported entry is inserted as new. This path writes no
        // history and no text log, and an empty outList writes nothing at all.
        if (deviceOutEntityList == null || deviceOutEntityList.size() < 1) {
            Date now = new Date();
            outList.forEach(entity -> {
                entity.setDeviceId(device.getDeviceId());
                entity.setSerialNumber(device.getSerialNumber());
                entity.setType(AC);
                // An output is AC unless its pno exceeds acOutCount: with 4 AC outputs, pno 4 is
                // AC and pno 5 is DC.
                if (device.getAcOutCount() < entity.getPno()) {
                    entity.setType(DC);
                }
                entity.setStatus(1);
                entity.setCreateTime(now);
            });
            if (outList.size() > 0) {
                qdDeviceOutDao.insertList(outList);
                redisUtils.set(RedisKeys.getDeviceOutListKey(device.getSerialNumber()), outList);
            }
        } else {
            // isNew[m] stays true for ports not yet known to the stored list.
            boolean[] isNew = new boolean[outList.size()];
            // The log line holds the code 2, the entry count, then pno, voltage and current per
            // entry, separated by four spaces. Trimming at the last entry drops the trailing
            // spaces; an empty outList never reaches the trim, so they stay.
            String logOutString = "2" + "    " + outList.size() + "    ";
            for (int m = 0; m < outList.size(); m++) {
            	QdDeviceOutEntity currentOut = outList.get(m);
            	logOutString += currentOut.getPno() + "," + currentOut.getCella() + "," + currentOut.getElec() + "    ";
            	if (m == outList.size() - 1)
            	{
            		logOutString = logOutString.trim();
            	}
                isNew[m] = true;
                for (QdDeviceOutEntity entity : deviceOutEntityList) {
                    if (currentOut.getPno().equals(entity.getPno())) {
                        // Changes to known ports are applied to the listed entities, which are
                        // saved to Redis below, and to their rows (only the reported fields, as
                        // the row's status may be newer than the cached one).
                        if (!Objects.equals(currentOut.getCella(), entity.getCella()) || !currentOut.getElec().equals(entity.getElec()) || !currentOut.getState().equals(entity.getState())) {
                            // A current report carries no voltage and keeps the stored one.
                            if (currentOut.getCella() != null) {
                                entity.setCella(currentOut.getCella());
                            }
                            entity.setElec(currentOut.getElec());
                            entity.setUpdateTime(new Date());
                            entity.setState(currentOut.getState());
                            QdDeviceOutEntity row = new QdDeviceOutEntity();
                            row.setId(entity.getId());
                            row.setCella(currentOut.getCella());
                            row.setElec(entity.getElec());
                            row.setUpdateTime(entity.getUpdateTime());
                            row.setState(entity.getState());
                            // State 0 also sets status 2 on both copies, while other states leave
                            // status as it was.
                            if (currentOut.getState().equals(0)) {
                                entity.setStatus(2);
                                row.setStatus(2);
                            }
                            this.updateById(row);
                        }
                        // Matching stops at the first stored output with the same pno.
                        isNew[m] = false;
                        break;
                    }
                }
            }

            List<QdDeviceOutEntity> list = new ArrayList<>();
            for (int i = 0; i < isNew.length; i++) {
                if (isNew[i]) {
                    QdDeviceOutEntity entity = outList.get(i);
                    entity.setDeviceId(device.getDeviceId());
                    entity.setSerialNumber(device.getSerialNumber());
                    entity.setType(AC);
                    if (device.getAcOutCount() < entity.getPno()) {
                        entity.setType(DC);
                    }
                    entity.setStatus(1);
                    entity.setCreateTime(new Date());
                    list.add(entity);
                }
            }
            // New rows join the cached list so the next report finds them as known ports.
            if (list.size() > 0) {
                qdDeviceOutDao.insertList(list);
                deviceOutEntityList.addAll(list);
            }

            redisUtils.set(RedisKeys.getDeviceOutListKey(device.getSerialNumber()), deviceOutEntityList);

            // History receives every reported entry, changed or not.
            qdEcHistoryService.insertDataToRedisList(outList, device, 2);
            // 把模块输出数据的日志写成txt
            TxtLogger2.log(logOutString, device.getSerialNumber());
        }
    }

    @Override
    public void updateStatusByDeviceId(Long id, Integer type) {
        // Delegates to the mapper's updateStatusByDeviceId with the device id and the status type.
        baseMapper.updateStatusByDeviceId(id, type);
    }

	@Override
	public boolean  nettyUpdateDeviceOutStatus(String deviceNo, Integer number, Integer type) {
        String nettyDeviceNo = deviceNo;
        //设备编号可能带下划线后缀，只取下划线前的部分
        if(deviceNo.contains("_")){
        	nettyDeviceNo = deviceNo.split("_")[0];
        }
		// A fixed prefix is followed by port and state, each through decimal2fitHex. The check key
		// carries the port after "E2_", unlike the E4 and E5 keys.
		String data = "FEE2000700000002"
				//设备端子号
				+ ConvertCode.decimal2fitHex(number)
				//设备状态
				+ ConvertCode.decimal2fitHex(type);
		return nettyUtils.sendCommandAndCheck(data, nettyDeviceNo, "E2_"+number);
	}

	@Override
	public boolean nettyUpdateDeviceOutStatusAll(String deviceNo, Integer type) {
		//服务器控制全部输出状态
		String data = "FEE4000700000001"
				+ ConvertCode.decimal2fitHex(type);
		// deviceNo is used as given here, without the underscore stripping done for a single
		// output.
		return nettyUtils.sendCommandAndCheck(data, deviceNo, "E4");
	}

	/**
	 * elec must parse as a number, and intValue drops any fraction. For example, "999.7" becomes
	 * 999, hex 3E7, which fill brings to four characters as 03E7, the same form as the example
	 * frame below. The port goes in through intToHexString with width 1.
	 */
	@Override
	public boolean nettyUpdateElecMax(String deviceNo, Integer pno, String elec) {
		//输出电流阈值设置
		Double max = Double.valueOf(elec);
		// FE E5 0007 00000003 01 03E7
		//由设备端子号(1字节)+电流阈值(2字节)组成
		String data = "FEE5000700000003"
		+ ConvertCode.intToHexString(pno, 1)
		+ ConvertCode.fill(ConvertCode.decimal2fitHex(max.intValue()), 4, '0');
		log.info("输出电流阈值设置 === "+ data);
		return nettyUtils.sendCommandAndCheck(data, deviceNo, "E5");
	}
}
