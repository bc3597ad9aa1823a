/*
 * Decodes batched controller reports from a device, keeps one row per serial number and channel
 * number, and sends a configuration command back. deviceSolar walks a hex string of fixed-size
 * records and builds an entity per record. It then updates the matching row or inserts a new one
 * inside a single transaction. nettySendSolar encodes two scaled values after a fixed prefix and
 * returns the send result, and queryPage pages stored rows, optionally by device.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceSolarEnergyDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdDeviceSolarEnergyEntity;
import com.jl.modules.sys.service.QdDeviceSolarEnergyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("qdDeviceSolarEnergyService")
public class QdDeviceSolarEnergyServiceImpl extends ServiceImpl<QdDeviceSolarEnergyDao, QdDeviceSolarEnergyEntity> implements QdDeviceSolarEnergyService {

    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // An absent or blank deviceId adds no filter; otherwise rows must match device_id exactly.
        Page<QdDeviceSolarEnergyEntity> page = this.selectPage(
                new Query<QdDeviceSolarEnergyEntity>(params).getPage(),
                new EntityWrapper<QdDeviceSolarEnergyEntity>()
                .eq(StringUtils.isNotBlank((String)params.get("deviceId")),"device_id",params.get("deviceId"))
        );
        return new PageUtils(page);
    }

    /**
     * 处理硬件异步返回设备的太阳能数据信息的通用方法
     *
     * @param data   硬件传过来的数据
     * @param device 设备数据实体表
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deviceSolar(String data, QdDeviceEntity device) {
        // The length field at characters 12 to 15 counts bytes, and the record count is that
        // length divided by the 29 bytes a record reads, so 0x003A = 58 gives 2 records. Any
        // remainder is ignored.
        int index = 12;
        //获取数据长度
        int len = Integer.parseInt(data.substring(index, index + 4), 16);
        index += 4;
        //获取数据条数
        int count = len / 29;
        // All records are parsed before any is saved, so a short or non-hex record throws before
        // the database is touched.
        List<QdDeviceSolarEnergyEntity> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            QdDeviceSolarEnergyEntity solar = new QdDeviceSolarEnergyEntity();
            solar.setSerialNumber(device.getSerialNumber());
            solar.setDeviceId(device.getDeviceId());
            //获取channel
            solar.setNumber(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            //通信状态
            solar.setComStatus(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            //蓄电池电压-当时电压
            solar.setVoltage(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16) / 10.0));
            index += 4;
            // 光伏板电压
            solar.setPvVoltage(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16) / 10.0));
            index += 4;
            // 放电电压
            solar.setDischargeVoltage(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16) / 10.0));
            index += 4;
            // 充电电流
            solar.setChargeElec(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16)));
            index += 4;
            // 放电电流
            solar.setDischargeElec(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16)));
            index += 4;
            // 累计发电量
            solar.setTotalGeneration(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16) / 10.0));
            index += 4;
            // 累计放电量
            solar.setTotalDischarge(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16) / 10.0));
            index += 4;
            // 控制器温度
            solar.setTemp(String.valueOf(Integer.parseInt(data.substring(index, index + 2), 16)));
            index += 2;
            // 工作状态
            solar.setStatus(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            // 蓄电池过压
            solar.setOverVoltage(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16) / 10.0));
            index += 4;
            // 蓄电池恢复电压
            solar.setRecoveryVoltage(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16) / 10.0));
            index += 4;
            // 蓄电池放电过压
            solar.setDischargingVoltage(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16) / 10.0));
            index += 4;
            // 设备类型
            solar.setType(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            // 电池类型
            solar.setGrade(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            // 缺省发电延迟
            solar.setGenerationDelayed(Integer.parseInt(data.substring(index, index + 2), 16));
            index += 2;
            // 净光伏电流
            solar.setPvElec(String.valueOf(Integer.parseInt(data.substring(index, index + 4), 16)));
            index += 4;
            list.add(solar);

        }
        // Each record is matched on serial_number plus number. Copying the found id makes
        // insertOrUpdate update that row, and without a match the record is inserted. Two records
        // with the same number in one report leave the later one's values.
        list.forEach(e -> {
            QdDeviceSolarEnergyEntity solar = this.selectOne(new EntityWrapper<QdDeviceSolarEnergyEntity>()
                    .eq("serial_number", e.getSerialNumber())
                    .eq("number", e.getNumber())
            );
            // 去重
            if (solar != null) {
                e.setId(solar.getId());
            }
            this.insertOrUpdate(e);
        });

    }

    /**
     * 主动发送太阳能传送数据时间间隔
     *
     * @param deviceNo  设备号
     * @param tMin  温度最小值
     * @param tMax 温度最大值
     * @return 返回发送命令是否成功
     */
    @Override
    public boolean nettySendSolar(String deviceNo, Double tMin, Double tMax) {
        // tMin and tMax must be non-null, since unboxing a null throws. Each is multiplied by 10
        // and truncated toward zero, so 25.5 and 25.55 both become 255 (hex FF). The converted
        // value then goes through ConvertCode.fill with width 4 and '0'.
        String data = "FE42000700000006" + ConvertCode.decimal2fitHex(2L) + "02";
        String min = ConvertCode.fill(ConvertCode.decimal2fitHex((int) (tMin*10)), 4, '0');
        String max = ConvertCode.fill(ConvertCode.decimal2fitHex((int) (tMax*10)), 4, '0');
        data += min;
        data += max;
        // The assembled string is sent with "42" passed to sendCommandAndCheck, whose result is
        // returned directly.
        return nettyUtils.sendCommandAndCheck(data, deviceNo, "42");
    }

}
