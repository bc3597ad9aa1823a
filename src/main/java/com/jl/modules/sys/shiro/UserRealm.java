/*
 * Shiro realm that authenticates by username and password and authorizes by permission strings.
 * Login loads the user by username, rejects unknown or disabled accounts, and hands the stored
 * hash and salt to a HashedCredentialsMatcher with the same algorithm and iteration count as
 * ShiroUtils.sha256, so the submitted password is hashed the same way before the two are compared.
 * The authenticated principal is the whole SysUserEntity, which authorization and ShiroUtils later
 * read back.
 */
package com.jl.modules.sys.shiro;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.jl.common.utils.I18nUtil;
import com.jl.modules.sys.dao.SysUserDao;
import com.jl.modules.sys.entity.SysUserEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.ByteSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 认证与授权：用户名密码登录，权限来自用户的角色菜单；超级管理员（id 1）拥有全部权限
 */
@Component
public class UserRealm extends AuthorizingRealm {
    @Autowired
    private SysUserDao sysUserDao;

    public UserRealm() {
        // Set in the constructor, before Spring injects sysUserDao; the matcher expects
        // hex-encoded stored credentials by default, which matches the toHex output of sha256.
        HashedCredentialsMatcher matcher = new HashedCredentialsMatcher(ShiroUtils.hashAlgorithmName);
        matcher.setHashIterations(ShiroUtils.hashIterations);
        setCredentialsMatcher(matcher);
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        SysUserEntity user = (SysUserEntity) principals.getPrimaryPrincipal();
        Set<String> permsSet = new HashSet<>();
        // User id 1 skips the lookup and gets "*", which grants every permission.
        if (user.getUserId() == 1) {
            permsSet.add("*");
        } else {
            // Each returned string may hold several comma-separated permissions; blank or null
            // entries are skipped and each part is trimmed, e.g. "sys:user:list, sys:user:save"
            // gives two permissions. The set drops duplicates that come from several menus.
            List<String> permsList = sysUserDao.queryAllPerms(user.getUserId());
            for (String perms : permsList) {
                if (StringUtils.isNotBlank(perms)) {
                    for (String perm : perms.split(",")) {
                        permsSet.add(perm.trim());
                    }
                }
            }
        }
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        info.setStringPermissions(permsSet);
        return info;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
        UsernamePasswordToken token = (UsernamePasswordToken) authcToken;
        // When several users share the username, only the first match is used.
        List<SysUserEntity> users = sysUserDao.selectList(new EntityWrapper<SysUserEntity>().eq("username", token.getUsername()));
        if (users.isEmpty()) {
            throw new UnknownAccountException(I18nUtil.getMessage("error.login.4"));
        }
        SysUserEntity user = users.get(0);
        // A null or 0 status counts as locked; any other value may log in.
        if (user.getStatus() == null || user.getStatus() == 0) {
            throw new LockedAccountException(I18nUtil.getMessage("error.login.5"));
        }
        // The salt is passed as bytes, so the matcher hashes the submitted password with it before
        // comparing the result with user.getPassword().
        return new SimpleAuthenticationInfo(user, user.getPassword(), ByteSource.Util.bytes(user.getSalt()), getName());
    }
}
