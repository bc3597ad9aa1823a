/*
 * The contract for the config-centre menu tree: top navigation and menus per user, children of a
 * parent, and delete.
 */
package com.jl.modules.config.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.modules.config.entity.SysMenuConfigEntity;

import java.util.List;

/**
 * 配置中心菜单
 */
public interface SysMenuConfigService extends IService<SysMenuConfigEntity> {

    List<SysMenuConfigEntity> getTopNav(Long userId);

    /**
     * Children of parentId, restricted to the ids in menuIdList.
     */
    List<SysMenuConfigEntity> queryListParentId(Long parentId, List<Long> menuIdList);

    List<SysMenuConfigEntity> queryListParentId(Long parentId);

    List<SysMenuConfigEntity> getUserMenuList(Long userId);

    void delete(Long menuId);
}
