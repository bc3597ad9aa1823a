/*
 * Builds the configuration-centre menu tree that a user may see and renames its entries through
 * I18nUtil. getTopNav and getUserMenuList both choose an id filter: no filter for user 1,
 * otherwise the union of role-granted and directly granted menu ids. getAllMenuList then loads the
 * root entries under parent 0, getMenuTreeList attaches children to catalog-type entries
 * recursively, and getI18nMenuList translates the first two levels by matching their stored
 * Chinese names. The same filter list applies at every depth, and entities are changed in place
 * rather than copied. delete removes a menu row together with its role links.
 */
package com.jl.modules.config.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.Constant;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.MapUtils;
import com.jl.modules.config.dao.SysMenuConfigDao;
import com.jl.modules.config.entity.SysMenuConfigEntity;
import com.jl.modules.config.service.SysMenuConfigService;
import com.jl.modules.sys.service.SysRoleMenuService;
import com.jl.modules.sys.service.SysUserService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统配置-菜单 服务实现类
 *
 */
@Service("sysMenuConfigService")
public class SysMenuConfigServiceImpl extends ServiceImpl<SysMenuConfigDao, SysMenuConfigEntity> implements SysMenuConfigService {

    @Autowired
    private SysUserService sysUserService;
    @Autowired
    private SysRoleMenuService sysRoleMenuService;

    /**
     * Comparing the Long userId with 1 unboxes it, so a null userId throws NullPointerException
     * before any query runs.
     */
    @Override
    public List<SysMenuConfigEntity> getTopNav(Long userId) {
        //系统管理员，拥有最高权限
        if (userId == 1) {
            // A null filter tells queryListParentId to keep every entry, so user 1 gets the whole
            // tree.
            return getAllMenuList(null);
        }
        //角色菜单列表
        List<Long> menuIdList = sysUserService.queryAllMenuId(userId, 2);
        //用户菜单列表
        List<Long> userMenuList = sysUserService.getMenuIdList(userId, 2);
        // Merges directly granted ids into the role-granted list and skips duplicates. For
        // example, role ids [3, 5] and user ids [5, 7] give [3, 5, 7]. The list returned by
        // queryAllMenuId is extended in place.
        for (Long l : userMenuList) {
            if (!menuIdList.contains(l)) {
                menuIdList.add(l);
            }
        }
        return getAllMenuList(menuIdList);
    }

    /**
     * Loads the direct children of parentId and keeps only those whose menuId is in menuIdList, in
     * the mapper's order. A null list means no filtering, while an empty list keeps nothing.
     */
    @Override
    public List<SysMenuConfigEntity> queryListParentId(Long parentId, List<Long> menuIdList) {
        List<SysMenuConfigEntity> menuList = queryListParentId(parentId);
        if (menuIdList == null) {
            return menuList;
        }

        List<SysMenuConfigEntity> userMenuList = new ArrayList<>();
        for (SysMenuConfigEntity menu : menuList) {
            if (menuIdList.contains(menu.getMenuId())) {
                userMenuList.add(menu);
            }
        }
        return userMenuList;
    }

    @Override
    public List<SysMenuConfigEntity> queryListParentId(Long parentId) {
        return baseMapper.queryListParentId(parentId);
    }

    /**
     * Does the same work as getTopNav: user 1 gets everything, and other users get the merged role
     * and user menu ids used as the filter.
     */
    @Override
    public List<SysMenuConfigEntity> getUserMenuList(Long userId) {
        //系统管理员，拥有最高权限
        if (userId == 1) {
            return getAllMenuList(null);
        }

        List<Long> menuIdList = sysUserService.queryAllMenuId(userId, 2);
        List<Long> userMenuList = sysUserService.getMenuIdList(userId, 2);
        for (Long l : userMenuList) {
            if (!menuIdList.contains(l)) {
                menuIdList.add(l);
            }
        }

        return getAllMenuList(menuIdList);
    }

    /**
     * Removes the menu row first, then every role-menu link whose menu_id matches. Child menus of
     * the deleted entry are not touched here.
     */
    @Override
    public void delete(Long menuId) {
        //删除菜单
        this.deleteById(menuId);
        //删除菜单与角色关联
        sysRoleMenuService.deleteByMap(new MapUtils().put("menu_id", menuId));
    }

    /**
     * 获取所有菜单列表
     */
    private List<SysMenuConfigEntity> getAllMenuList(List<Long> menuIdList) {
        //查询根菜单列表
        List<SysMenuConfigEntity> menuList = queryListParentId(0L, menuIdList);
        //递归获取子菜单
        getMenuTreeList(menuList, menuIdList);
        // getMenuTreeList has already attached children to the root entities in place, so its
        // return value is not needed; translation then runs over those same objects.
        return getI18nMenuList(menuList);
    }

    /**
     * Only catalog-type entries recurse. Each child level is fetched with the same filter, so a
     * child missing from menuIdList is dropped even when its parent is kept. Recursion depth
     * follows the depth of the stored menu hierarchy.
     */
    private List<SysMenuConfigEntity> getMenuTreeList(List<SysMenuConfigEntity> menuList, List<Long> menuIdList) {
        List<SysMenuConfigEntity> subMenuList = new ArrayList<>();
        for (SysMenuConfigEntity entity : menuList) {
            if (entity.getType() == Constant.MenuType.CATALOG.getValue()) {//目录
                entity.setList(getMenuTreeList(queryListParentId(entity.getMenuId(), menuIdList), menuIdList));
            }
            subMenuList.add(entity);
        }

        return subMenuList;
    }

    /**
     * Translates only the root entries and their direct children. Names that match no case keep
     * their stored text, and a null name makes the String switch throw NullPointerException.
     */
    public List<SysMenuConfigEntity> getI18nMenuList(List<SysMenuConfigEntity> list) {
        list.forEach(e -> {
            switch (e.getName()) {
                case "系统":
                    e.setName(I18nUtil.getMessage("config.center.2"));
                    break;
                case "通讯":
                    e.setName(I18nUtil.getMessage("config.center.3"));
                    break;
                case "地图":
                    e.setName(I18nUtil.getMessage("config.center.4"));
                    break;
                case "访问":
                    e.setName(I18nUtil.getMessage("config.center.5"));
                    break;
                case "告警":
                    e.setName(I18nUtil.getMessage("config.center.6"));
                    break;
                case "用户":
                    e.setName(I18nUtil.getMessage("config.center.7"));
                    break;
                case "界面":
                    e.setName(I18nUtil.getMessage("config.center.8"));
                    break;
                case "接口":
                    e.setName(I18nUtil.getMessage("config.center.9"));
                    break;
                case "关于":
                    e.setName(I18nUtil.getMessage("config.center.10"));
                    break;
            }
            // Walks the children list that getMenuTreeList set, which it sets only on catalog-type
            // roots. Elements are typed as Object and cast back to the entity.
            for (Object o : e.getList()) {
                SysMenuConfigEntity e2 = (SysMenuConfigEntity) o;
                switch (e2.getName()) {
                    //系统
                    case "信息配置":
                        e2.setName(I18nUtil.getMessage("config.center.11"));
                        break;
                    case "邮件配置":
                        e2.setName(I18nUtil.getMessage("config.center.12"));
                        break;
                    case "SNMP配置":
                        e2.setName(I18nUtil.getMessage("config.center.13"));
                        break;
                    case "短信配置":
                        e2.setName(I18nUtil.getMessage("config.center.14"));
                        break;
                    case "数据库配置":
                        e2.setName(I18nUtil.getMessage("config.center.23"));
                        break;
                    case "网络信息":
                        e2.setName(I18nUtil.getMessage("config.center.33"));
                        break;
                    //地图
                    case "地图配置":
                        e2.setName(I18nUtil.getMessage("config.center.15"));
                        break;
                    //访问
                    case "访问配置":
                        e2.setName(I18nUtil.getMessage("config.center.16"));
                        break;
                    case "IP列表":
                        e2.setName(I18nUtil.getMessage("config.center.24"));
                        break;
                    case "登录配置":
                        e2.setName(I18nUtil.getMessage("config.center.25"));
                        break;
                    //告警
                    case "告警配置":
                        e2.setName(I18nUtil.getMessage("config.center.17"));
                        break;
                    case "告警通知":
                        e2.setName(I18nUtil.getMessage("config.center.26"));
                        break;
                    case "通知列表":
                        e2.setName(I18nUtil.getMessage("config.center.27"));
                        break;
                    //用户
                    case "用户管理":
                        e2.setName(I18nUtil.getMessage("config.center.18"));
                        break;
                    case "管理组":
                        e2.setName(I18nUtil.getMessage("config.center.19"));
                        break;
                    case "用户组":
                        e2.setName(I18nUtil.getMessage("config.center.20"));
                        break;
                    //界面
                    case "界面配置":
                        e2.setName(I18nUtil.getMessage("config.center.21"));
                        break;
                    case "导航栏配置":
                        e2.setName(I18nUtil.getMessage("config.center.28"));
                        break;
                    case "弹窗配置":
                        e2.setName(I18nUtil.getMessage("config.center.29"));
                        break;
                    case "大屏配置":
                        e2.setName(I18nUtil.getMessage("config.center.34"));
                        break;
                    //接口
                    case "接口配置":
                        e2.setName(I18nUtil.getMessage("config.center.22"));
                        break;
                    case "摄像头配置":
                        e2.setName(I18nUtil.getMessage("config.center.30"));
                        break;
                    case "接口文档":
                        e2.setName(I18nUtil.getMessage("config.center.31"));
                        break;
                    //关于
                    case "关于":
                        e2.setName(I18nUtil.getMessage("config.center.10"));
                        break;
                    case "版本信息":
                        e2.setName(I18nUtil.getMessage("config.center.32"));
                        break;
                }
            }
        });
        // Returns the list it was given; the entities themselves have been renamed.
        return list;
    }
}
