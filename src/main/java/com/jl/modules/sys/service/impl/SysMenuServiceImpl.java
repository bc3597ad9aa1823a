/*
 * Builds the menu tree a user may see and puts localized names on menu entries. getUserMenuList
 * either skips filtering or builds a whitelist of menu ids from two sources. getAllMenuList then
 * loads the root entries (parent id 0) and getMenuTreeList walks down through catalog entries,
 * re-querying each level with the same whitelist and renaming every entry through transformMenu.
 * Deleting a menu also removes its role-menu links.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.Constant;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.MapUtils;
import com.jl.modules.sys.dao.SysMenuDao;
import com.jl.modules.sys.dao.SysUserDao;
import com.jl.modules.sys.entity.SysMenuEntity;
import com.jl.modules.sys.service.SysMenuService;
import com.jl.modules.sys.service.SysRoleMenuService;
import com.jl.modules.sys.service.SysUserService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("sysMenuService")
public class SysMenuServiceImpl extends ServiceImpl<SysMenuDao, SysMenuEntity> implements SysMenuService {
	@Autowired
	private SysUserService sysUserService;
	@Autowired
	private SysRoleMenuService sysRoleMenuService;
	@Autowired
	private SysUserDao sysUserDao;

	/**
	 * Keeps only the children of parentId whose id is in menuIdList, in the order the DAO returned
	 * them. A null list means no filtering and returns every child, while an empty list returns
	 * none.
	 */
	@Override
	public List<SysMenuEntity> queryListParentId(Long parentId, List<Long> menuIdList) {
		List<SysMenuEntity> menuList = queryListParentId(parentId);
		if (menuIdList == null) {
			return menuList;
		}

		List<SysMenuEntity> userMenuList = new ArrayList<>();
		for (SysMenuEntity menu : menuList) {
			if (menuIdList.contains(menu.getMenuId())) {
				userMenuList.add(menu);
			}
		}
		return userMenuList;
	}

	@Override
	public List<SysMenuEntity> queryListParentId(Long parentId) {
		return baseMapper.queryListParentId(parentId);
	}

	@Override
	public List<SysMenuEntity> queryNotButtonList() {
		return baseMapper.queryNotButtonList();
	}

	@Override
	public List<SysMenuEntity> getUserMenuList(Long userId) {
		// 系统管理员，拥有最高权限
		if (userId.longValue() == 1) {
			// A null whitelist turns off filtering at every level of the tree, so the whole tree
			// is returned.
			return getAllMenuList(null);
		}

		//得到该用户id到所关联角色对应的菜单权限
		List<Long> menuIdList = sysUserService.queryAllMenuId(userId, 1);
		//得到该用户+对应部门的菜单权限
		List<Long> userMenuList = this.sysUserDao.getMenuIdList(userId, 1);
		// Appends each id from the second query that the role-based list lacks, so every id
		// appears once. For example, [3, 5] merged with [5, 8] gives [3, 5, 8]. The merge writes
		// into the list that queryAllMenuId returned.
		for (Long menuId : userMenuList) {
			if (!menuIdList.contains(menuId)) {
				menuIdList.add(menuId);
			}
		}
		return this.getAllMenuList(menuIdList);
	}

	@Override
	public void delete(Long menuId) {
		this.deleteById(menuId);

		// The menu row is deleted first, then every role-menu link whose menu_id equals that id.
		this.sysRoleMenuService.deleteByMap((new MapUtils()).put("menu_id", menuId));
	}

	/**
	 * 获取所有菜单列表
	 */
	private List<SysMenuEntity> getAllMenuList(List<Long> menuIdList) {
		// 查询根菜单列表
		List<SysMenuEntity> menuList = queryListParentId(0L, menuIdList);
		// 递归获取子菜单
		getMenuTreeList(menuList, menuIdList);
		// getMenuTreeList renames and attaches children to these same entity objects, so the root
		// list is complete even though its return value is ignored here.
		return menuList;
	}

	/**
	 * 递归
	 */
	private List<SysMenuEntity> getMenuTreeList(List<SysMenuEntity> menuList, List<Long> menuIdList) {
		// Only catalog entries get a child list, and other types are renamed but not expanded.
		// Each child must be in the whitelist itself. With ids [1, 2] and catalog 1 having
		// children 2 and 3, only 2 is attached.
		List<SysMenuEntity> subMenuList = new ArrayList<SysMenuEntity>();
		for (SysMenuEntity entity : menuList) {
			// I18N start
			entity.setName(transformMenu(entity.getName()));

			//目录
			if (entity.getType() == Constant.MenuType.CATALOG.getValue()) {
				entity.setList(getMenuTreeList(queryListParentId(entity.getMenuId(), menuIdList), menuIdList));
			}
			subMenuList.add(entity);
		}
		return subMenuList;
	}

	//I18n菜单内容转换
	@Override
	public List<SysMenuEntity> getI18nList(List<SysMenuEntity> list){
		// Renames the entries of the given list in place and returns that same list. A null parent
		// name is left untouched.
		list.forEach(e->{
			//子菜单名称转换
			e.setName(transformMenu(e.getName()));
			//上级名称转换
			if (e.getParentName() != null){
				e.setParentName(transformMenu(e.getParentName()));
			}
		});
		return list;
	}

	//转换名称
	public static String transformMenu(String originName){
		// The name must not be null, because a switch on a String dereferences it. A name matching
		// no case comes back unchanged, so two labels can share one key, as both edit labels do
		// with "update".
		switch (originName){
			case "首页": return I18nUtil.getMessage("app.main");
			case "工作台": return I18nUtil.getMessage("menu.workbench");
			case "监控面板": return I18nUtil.getMessage("app.rmon");
			case "设备管理": return I18nUtil.getMessage("app.device.management");
			case "设备列表": return I18nUtil.getMessage("workbench.6");
			case "搜索设备": return I18nUtil.getMessage("app.device.search");
			case "资产管理": return I18nUtil.getMessage("assets.manage");
			case "输出定时": return I18nUtil.getMessage("device.out.time.job");
			case "终端管理": return I18nUtil.getMessage("terminal.1");
			case "终端搜索": return I18nUtil.getMessage("terminalAll.1");
			case "告警/统计": return I18nUtil.getMessage("app.alarm.statistics");
			case "告警消息": return I18nUtil.getMessage("app.alarm.message");
			case "设备统计": return I18nUtil.getMessage("menu.device.count");
			case "报表管理": return I18nUtil.getMessage("menu.report");
			case "工单服务": return I18nUtil.getMessage("app.order.service");
			case "工单管理": return I18nUtil.getMessage("menu.order");
			case "维护人员管理": return I18nUtil.getMessage("menu.account");
			case "系统管理": return I18nUtil.getMessage("app.system");
			case "配置中心": return I18nUtil.getMessage("menu.configuration");
			case "分组管理": return I18nUtil.getMessage("app.group.management");
			case "定时任务": return I18nUtil.getMessage("timed.tasks");
			case "文档管理": return I18nUtil.getMessage("sys.file.manage");
			case "系统日志": return I18nUtil.getMessage("menu.sys.log");
			case "操作日志": return I18nUtil.getMessage("menu.operation.log");
			case "查看": return I18nUtil.getMessage("query");
			case "新增": return I18nUtil.getMessage("save");
			case "修改": return I18nUtil.getMessage("update");
			case "删除": return I18nUtil.getMessage("delete");
			case "编辑": return I18nUtil.getMessage("update");
		}
		return originName;
	}
}
