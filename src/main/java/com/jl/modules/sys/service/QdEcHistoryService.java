package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdEcHistoryEntity;

import java.util.List;

/**
 * 电压电流历史
 */
public interface QdEcHistoryService extends IService<QdEcHistoryEntity> {

    /**
     * 上报的端口数据追加到 Redis 历史列表 history:序列号:类型（1=ac 2=out 其他=zch），每条带时间
     */
    void insertDataToRedisList(List<?> list, QdDeviceEntity device, int type);
}
