/*
 * Maintains the region hierarchy linked by parent_region_id. Regions are loaded ordered by
 * sort_number and region_code and given a level derived from their region code. withChildren then
 * builds child trees in memory from one full list. Deletion expands the chosen ids to all
 * descendants and clears the region on bound devices, both in the database and in their Redis
 * copies. It then deletes the regions. queryAllNameByRegionId walks up the parent chain to name up
 * to three levels.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisKeys;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.controller.QdRegionController;
import com.jl.modules.sys.dao.QdDeviceDao;
import com.jl.modules.sys.dao.QdRegionDao;
import com.jl.modules.sys.entity.QdDeviceEntity;
import com.jl.modules.sys.entity.QdRegionEntity;
import com.jl.modules.sys.service.QdRegionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("qdRegionService")
public class QdRegionServiceImpl extends ServiceImpl<QdRegionDao, QdRegionEntity> implements QdRegionService {
    @Autowired
    private QdDeviceDao qdDeviceDao;
    @Autowired
    private RedisUtils redisUtils;

    private List<QdRegionEntity> all() {
        List<QdRegionEntity> regions = this.selectList(new EntityWrapper<QdRegionEntity>().orderBy("sort_number").orderBy("region_code"));
        // Level is computed from the region code on every load, not read from the table.
        regions.forEach(r -> r.setLevel(QdRegionController.getLevel(r.getRegionCode())));
        return regions;
    }

    /**
     * 给这些分组挂上下级分组树
     */
    private List<QdRegionEntity> withChildren(List<QdRegionEntity> parents, List<QdRegionEntity> all) {
        // Each parent gets children filtered from the full list, kept in that list's order, and
        // recursion goes on until a region has no children and gets an empty list.
        for (QdRegionEntity parent : parents) {
            parent.setLevel(QdRegionController.getLevel(parent.getRegionCode()));
            parent.setChildren(withChildren(all.stream().filter(r -> parent.getRegionId().equals(r.getParentRegionId())).collect(Collectors.toList()), all));
        }
        return parents;
    }

    @Override
    public PageUtils queryTreePage(Map<String, Object> params) {
        // Only top-level regions (parent null) are paged, and each page entry gets its whole
        // subtree from the full list.
        Page<QdRegionEntity> page = this.selectPage(new Query<QdRegionEntity>(params).getPage(),
                new EntityWrapper<QdRegionEntity>().isNull("parent_region_id").orderBy("sort_number").orderBy("region_code"));
        withChildren(page.getRecords(), all());
        return new PageUtils(page);
    }

    @Override
    public List<QdRegionEntity> getAllTree() {
        List<QdRegionEntity> all = all();
        // Roots are the regions with no parent, built from the same list that supplies children,
        // so the full tree is built from one query.
        return withChildren(all.stream().filter(r -> r.getParentRegionId() == null).collect(Collectors.toList()), all);
    }

    @Override
    public List<QdRegionEntity> lazyTreeList(String parentRegionId) {
        // A blank id or "0" both mean the top level; otherwise only the direct children of that id
        // are returned.
        boolean top = StringUtils.isBlank(parentRegionId) || "0".equals(parentRegionId);
        List<QdRegionEntity> regions = this.selectList(new EntityWrapper<QdRegionEntity>()
                .isNull(top, "parent_region_id").eq(!top, "parent_region_id", parentRegionId).orderBy("sort_number").orderBy("region_code"));
        regions.forEach(r -> r.setLevel(QdRegionController.getLevel(r.getRegionCode())));
        return regions;
    }

    @Override
    public List<QdRegionEntity> getAllTreeList() {
        return all();
    }

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        return new PageUtils(this.selectPage(new Query<QdRegionEntity>(params).getPage(),
                new EntityWrapper<QdRegionEntity>().orderBy("region_code")));
    }

    @Override
    public List<Map<String, Object>> getRegionList() {
        return this.selectMaps(new EntityWrapper<QdRegionEntity>().orderBy("region_code"));
    }

    /**
     * 这些分组及其全部下级分组（与分组树一样按 parent_region_id 查找）
     */
    private List<QdRegionEntity> withDescendants(Long[] regionIds) {
        List<QdRegionEntity> regions = new ArrayList<>(this.selectBatchIds(Arrays.asList(regionIds)));
        // The list grows while it is walked, so each appended region's children are queried in
        // turn, breadth-first; a region reached twice appears twice.
        for (int i = 0; i < regions.size(); i++) {
            regions.addAll(this.selectList(new EntityWrapper<QdRegionEntity>().eq("parent_region_id", regions.get(i).getRegionId())));
        }
        return regions;
    }

    @Override
    public List<Map<String, List<String>>> verifyDelete(Long[] regionIds) {
        List<Map<String, List<String>>> bindings = new ArrayList<>();
        for (QdRegionEntity region : withDescendants(regionIds)) {
            // One device query per region, collecting the serial numbers bound to it.
            List<String> sns = qdDeviceDao.selectList(new EntityWrapper<QdDeviceEntity>().eq("region_id", region.getRegionId()))
                    .stream().map(QdDeviceEntity::getSerialNumber).collect(Collectors.toList());
            if (!sns.isEmpty()) {
                // Only regions with bound devices are reported, each as a one-entry map from
                // region name to serial numbers.
                bindings.add(Collections.singletonMap(region.getRegionName(), sns));
            }
        }
        return bindings;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteByRegionIds(Long[] regionIds) {
        // Duplicates from repeated input ids are removed before unbinding and deleting.
        List<Long> ids = withDescendants(regionIds).stream().map(QdRegionEntity::getRegionId).distinct().collect(Collectors.toList());
        // Nothing matched, so nothing is changed and the call reports success.
        if (ids.isEmpty()) {
            return true;
        }
        // 设备的 Redis 副本也去掉分组
        for (QdDeviceEntity device : qdDeviceDao.selectList(new EntityWrapper<QdDeviceEntity>().in("region_id", ids))) {
            // Devices without a cached copy are skipped; the rest are cached again with no region.
            QdDeviceEntity copy = redisUtils.get(RedisKeys.getDeviceKey(device.getSerialNumber()), QdDeviceEntity.class);
            if (copy != null) {
                copy.setRegionId(null);
                redisUtils.set(RedisKeys.getDeviceKey(device.getSerialNumber()), copy);
            }
        }
        // Devices are unbound before the regions are deleted, and the result is that of the batch
        // delete.
        qdDeviceDao.unbindRegion(ids);
        return this.deleteBatchIds(ids);
    }

    @Override
    public boolean setSort(QdRegionEntity region) {
        // The update entity carries only the id and the sort number.
        QdRegionEntity entity = new QdRegionEntity();
        entity.setRegionId(region.getRegionId());
        entity.setSortNumber(region.getSortNumber());
        return this.updateById(entity);
    }

    @Override
    public Map<String, String> queryAllNameByRegionId(Long regionId) {
        LinkedList<String> names = new LinkedList<>();
        // Walks from the given region up through parents, at most three steps, putting each name
        // first so the topmost comes first.
        for (QdRegionEntity region = this.selectById(regionId); region != null && names.size() < 3;
             region = region.getParentRegionId() == null ? null : this.selectById(region.getParentRegionId())) {
            names.addFirst(region.getRegionName());
        }
        Map<String, String> map = new HashMap<>();
        String[] keys = {"level_one", "level_two", "level_three"};
        // Names map in order, e.g. C under B under A gives A as level_one and C as level_three;
        // starting from a fourth level D gives B, C, D; an unknown id gives an empty map.
        for (int i = 0; i < names.size(); i++) {
            map.put(keys[i], names.get(i));
        }
        return map;
    }
}
