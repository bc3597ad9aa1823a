package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.modules.sys.dao.QdAlertDao;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.utils.GetAlarmI18nData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("qdAlertService")
public class QdAlertServiceImpl extends ServiceImpl<QdAlertDao, QdAlertEntity> implements QdAlertService {
    /** 告警表保留的最多条数 */
    private static final int MAX_ALERT_COUNT = 100000;

    @Autowired
    private GetAlarmI18nData getAlarmI18nData;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        Query<QdAlertEntity> query = new Query<>(params);
        List<QdAlertEntity> list = getAlarmI18nData.formAlert(baseMapper.queryPageAllAlert(query));
        return new PageUtils(list, baseMapper.allAlertCount(query), query.getLimit(), query.getCurrPage());
    }

    @Override
    public List<Map<String, Object>> alertStatistics(Map<String, Object> params) {
        return getAlarmI18nData.formMap(baseMapper.alertStatistics(params == null ? new HashMap<>() : params));
    }

    @Override
    public List<Map<String, Object>> selectDropList() {
        return getAlarmI18nData.formMap(baseMapper.selectDropList());
    }

    @Override
    public List<Map<String, Object>> getAlertPieByDeviceId(Long deviceId) {
        return getAlarmI18nData.formMap(baseMapper.getAlertPieByDeviceId(deviceId));
    }

    @Override
    public void deleteAlert() {
        baseMapper.deleteLimit(MAX_ALERT_COUNT);
    }
}
