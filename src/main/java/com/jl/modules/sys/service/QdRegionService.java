/*
 * Contract for the region hierarchy: paged, full and lazy tree views, flat listings, sort order
 * and the chain of names above a region. Deletion is done in two steps. verifyDelete returns, per
 * region name, the serial numbers of devices still bound to it, and an empty result means
 * deleteByRegionIds may remove the regions with their sub-regions and unbind the devices.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.modules.sys.entity.QdRegionEntity;

import java.util.List;
import java.util.Map;

/**
 * 分组
 */
public interface QdRegionService extends IService<QdRegionEntity> {

    /**
     * 一级分组分页，各带下级分组树
     */
    PageUtils queryTreePage(Map<String, Object> params);

    /**
     * 全部分组的树
     */
    List<QdRegionEntity> getAllTree();

    /**
     * 某分组的下级分组（为空或 0 时为一级分组）
     */
    List<QdRegionEntity> lazyTreeList(String parentRegionId);

    /**
     * 全部分组（按编号排序，带层级）
     */
    List<QdRegionEntity> getAllTreeList();

    PageUtils queryPage(Map<String, Object> params);

    List<Map<String, Object>> getRegionList();

    /**
     * 绑定了设备的分组：{分组名称: [设备序列号]}；为空时可以删除
     */
    List<Map<String, List<String>>> verifyDelete(Long[] regionIds);

    /**
     * 删除分组及其下级分组，设备解除分组
     */
    boolean deleteByRegionIds(Long[] regionIds);

    boolean setSort(QdRegionEntity region);

    /**
     * 分组及其上级的名称：level_one、level_two、level_three
     */
    Map<String, String> queryAllNameByRegionId(Long regionId);
}
