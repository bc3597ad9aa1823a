/*
 * Declares a MyBatis-Plus service for QdOnlineRateEntity records with a paged query and chart data
 * built from a params map together with a nested String-keyed map.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdOnlineRateEntity;

import java.util.Map;

public interface QdOnlineRateService extends IService<QdOnlineRateEntity> {

    PageUtils queryPage(Map<String, Object> params);

    Map<String, Object> getOnlineRateChartData(Map<String, Object> params, Map<String, Map<String, Object>> map);

}
