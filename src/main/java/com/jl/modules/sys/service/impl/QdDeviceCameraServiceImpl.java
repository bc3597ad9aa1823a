/*
 * Pages a device's camera rows and sends the capture command to a device by serial number.
 * queryPage only reads the table, and nettyPhotograph only sends through NettyUtils.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.netty.utils.NettyUtils;
import com.jl.modules.sys.dao.QdDeviceCameraDao;
import com.jl.modules.sys.entity.QdDeviceCameraEntity;
import com.jl.modules.sys.service.QdDeviceCameraService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdDeviceCameraService")
public class QdDeviceCameraServiceImpl extends ServiceImpl<QdDeviceCameraDao, QdDeviceCameraEntity> implements QdDeviceCameraService {
    @Autowired
    private NettyUtils nettyUtils;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        // The device_id condition is added only when params holds a non-blank deviceId, so a
        // missing or blank one pages every row, ordered by id.
        return new PageUtils(this.selectPage(new Query<QdDeviceCameraEntity>(params).getPage(), new EntityWrapper<QdDeviceCameraEntity>()
                .eq(StringUtils.isNotBlank((String) params.get("deviceId")), "device_id", params.get("deviceId")).orderBy("id")));
    }

    /**
     * 抓拍：指令 47，无载荷
     */
    @Override
    public boolean nettyPhotograph(String sn) {
        // Characters 12 to 16 of this frame, "0000", sit where the report parsers read the payload
        // length, so no payload follows; the result is whatever sendCommandAndCheck returns for
        // code 47.
        return nettyUtils.sendCommandAndCheck("FE47000700000000", sn, "47");
    }
}
