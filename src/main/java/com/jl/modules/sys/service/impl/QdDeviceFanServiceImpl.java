/*
 * Pages fan rows per device and sends the fan speed command to a device by serial number; nothing
 * here writes the fan table.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.ConvertCode;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceFanDao;
import com.jl.modules.sys.entity.QdDeviceFanEntity;
import com.jl.modules.sys.service.QdDeviceFanService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceFanService")
public class QdDeviceFanServiceImpl extends ServiceImpl<QdDeviceFanDao, QdDeviceFanEntity> implements QdDeviceFanService {
    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The device filter applies only for a non-blank deviceId; rows are ordered by fan number.
        return new PageUtils(this.selectPage(new Query<QdDeviceFanEntity>(params).getPage(), new EntityWrapper<QdDeviceFanEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("setno")));
    }

    /**
     * 风扇转速：指令 4D，载荷 风扇号(1) 转速(1，0=低 1=中 2=高 3=关)
     */
    @Override
    public boolean nettyUpdateFanSwitch(String sn, String status, int setno) {
        // status arrives as a decimal string and must parse as an int; it and setno each go out as
        // one byte, matching the "0002" length in the prefix.
        return nettyUtils.sendCommandAndCheck("FE4D000700000002" + ConvertCode.intToHexString(setno, 1)
                + ConvertCode.intToHexString(Integer.parseInt(status), 1), sn, "4D");
    }
}
