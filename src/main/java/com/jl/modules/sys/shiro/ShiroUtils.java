/*
 * Static helpers over Shiro's current subject and session, plus the password hash that user saving
 * and login share. hashAlgorithmName and hashIterations are read by both sha256 and UserRealm's
 * credentials matcher, so changing either makes every stored password fail to match.
 */
package com.jl.modules.sys.shiro;

import com.jl.modules.sys.entity.SysUserEntity;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.crypto.hash.SimpleHash;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;

/**
 * Shiro工具类
 */
public class ShiroUtils {
	/** 加密算法 */
	public final static String hashAlgorithmName = "SHA-256";
	/** 循环次数 */
	public final static int hashIterations = 16;

	/**
	 * 密码加密：SHA-256，盐值加在前面，循环 hashIterations 次，十六进制
	 */
	public static String sha256(String password, String salt) {
		// toHex gives a 64-character lowercase hex string, which is the form stored as the user's
		// password.
		return new SimpleHash(hashAlgorithmName, password, salt, hashIterations).toHex();
	}

	public static Session getSession() {
		return SecurityUtils.getSubject().getSession();
	}

	public static Subject getSubject() {
		return SecurityUtils.getSubject();
	}

	public static SysUserEntity getUserEntity() {
		// The principal is the SysUserEntity that UserRealm put into SimpleAuthenticationInfo;
		// with no logged-in user it is null, and getUserId then fails with NullPointerException.
		return (SysUserEntity) SecurityUtils.getSubject().getPrincipal();
	}

	public static Long getUserId() {
		return getUserEntity().getUserId();
	}

	public static void setSessionAttribute(Object key, Object value) {
		getSession().setAttribute(key, value);
	}

	public static void logout() {
		SecurityUtils.getSubject().logout();
	}

	/**
	 * 取出验证码并从会话中移除（只能使用一次）
	 */
	public static String getKaptcha(String key) {
		// removeAttribute returns the value it removed, so the value is read and cleared in one
		// step.
		Object kaptcha = getSession().removeAttribute(key);
		return kaptcha == null ? null : kaptcha.toString();
	}
}
