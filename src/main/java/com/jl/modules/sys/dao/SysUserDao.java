package com.jl.modules.sys.dao;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.jl.modules.sys.entity.SysUserEntity;
import com.jl.modules.sys.entity.SysUserMenuEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 系统用户
 *
 */
public interface SysUserDao extends BaseMapper<SysUserEntity> {

	/**
	 * 查询用户的所有权限
	 * @param userId  用户ID
	 */
	List<String> queryAllPerms(Long userId);
	
	/**
	 * 查询用户的菜单列表
	 */
	List<String> getMenuList(Long userId);

	/**
	 * 查询用户的菜单ID列表
	 * @param userId 用户id
	 * @param menuType 菜单类型 0：路由，1：窗口，2：按钮
	 * @return
	 */
	List<Long> getMenuIdList(@Param("userId")Long userId, @Param("menuType")Integer menuType);



	List<Long> queryAllMenuId(Long userId, Integer menuType);

	/**
	 * 切换平台
	 * @param user
	 */
	void updateIsChinaById(SysUserEntity user);

	/**
	 * 查询所有的邮箱
	 * @return
	 */
	List<String> queryAllEmail();

    void deleteUserMenu(Long userId);

	int insertUserMenuList(List<SysUserMenuEntity> userMenuList);
}
