/*
 * Declares system user management over SysUserEntity: paged query, save and update, and a separate
 * update of the isChina field. It also covers menu id lookups by user and menu type, a password
 * change taking the old and new password and returning a boolean, e-mail listing, and sending an
 * SMS captcha to a phone with the outcome wrapped in R.
 */
package com.jl.modules.sys.service;

import com.baomidou.mybatisplus.service.IService;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.R;
import com.jl.modules.sys.entity.SysUserEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 系统用户
 * 
 */
public interface SysUserService extends IService<SysUserEntity> {

    PageUtils queryPage(Map<String, Object> params);

    List<Long> queryAllMenuId(Long userId, Integer menuType);

    void save(SysUserEntity user);

    void updateIsChinaById(SysUserEntity user);

    List<Long> getMenuIdList(Long userId, Integer menuType);

    void update(SysUserEntity user);

    boolean updatePassword(Long userId, String password, String newPassword);

    List<String> queryAllEmail();

    R sendSms(@Param("phone") String phone, @Param("captcha") String captcha);

}
