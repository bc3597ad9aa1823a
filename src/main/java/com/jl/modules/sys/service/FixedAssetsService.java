/*
 * Manages fixed-asset records on top of the MyBatis-Plus IService. Reads and writes pass plain
 * maps rather than the entity. Assets can be looked up by device and unbound from devices.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.sys.entity.FixedAssetsEntity;

import java.util.List;
import java.util.Map;

/**
 * 固定资产
 */
public interface FixedAssetsService extends IService<FixedAssetsEntity> {

    Map<String, Object> queryPage(Map<String, Object> params);

    Map<String, Object> queryById(Long id);

    boolean saveFixed(Map<String, Object> fixedAssets);

    /**
     * The device id is passed as a string here, even though unbindDevice takes Long ids.
     */
    Map<String, Object> getAssetsByDeviceId(String deviceId, Integer type);

    boolean updateFixedById(Map<String, Object> fixedAssets);

    /**
     * This takes a database name and a table name and returns one map per described row.
     */
    List<Map<String, Object>> selectDesc(String databaseName, String tableName);

    void unbindDevice(List<Long> device);
}
