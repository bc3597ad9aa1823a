/*
 * Manages system users: paging with a username filter, salted password hashing on save, update and
 * password change, menu and email lookups through the mapper, and the SMS step of phone login.
 * Passwords are stored as ShiroUtils.sha256 of the plain text with a per-user salt, the same
 * scheme that UserRealm's matcher checks at login. sendSms first consumes the image captcha from
 * the session, then sends a six-digit code and keeps it in Redis for the login check.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.notify.SendNotifyService;
import com.jl.modules.sys.dao.SysUserDao;
import com.jl.modules.sys.entity.SysUserEntity;
import com.jl.modules.sys.service.SysUserService;
import com.jl.modules.sys.shiro.ShiroUtils;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统用户
 */
@Service("sysUserService")
public class SysUserServiceImpl extends ServiceImpl<SysUserDao, SysUserEntity> implements SysUserService {
	/** 登录短信验证码有效时间（秒） */
	private static final long LOGIN_CODE_EXPIRE = 300;
	/**
	 * One shared SecureRandom supplies every SMS code.
	 */
	private final SecureRandom random = new SecureRandom();

	@Autowired
	private RedisUtils redisUtils;
	@Autowired
	private SendNotifyService sendNotifyService;

	@Override
	public PageUtils queryPage(Map<String, Object> params) {
		// like gives a contains match on username and is applied only to a non-blank value.
		String username = (String) params.get("username");
		Page<SysUserEntity> page = this.selectPage(new Query<SysUserEntity>(params).getPage(),
				new EntityWrapper<SysUserEntity>().like(StringUtils.isNotBlank(username), "username", username));
		return new PageUtils(page);
	}

	@Override
	public List<Long> queryAllMenuId(Long userId, Integer menuType) {
		return baseMapper.queryAllMenuId(userId, menuType);
	}

	@Override
	public void save(SysUserEntity user) {
		// Each user gets a fresh 20-character alphanumeric salt, and the plain password on the
		// entity is replaced by its hash before the insert.
		user.setSalt(RandomStringUtils.randomAlphanumeric(20));
		user.setPassword(ShiroUtils.sha256(user.getPassword(), user.getSalt()));
		user.setCreateTime(new Date());
		this.insert(user);
	}

	@Override
	public void updateIsChinaById(SysUserEntity user) {
		baseMapper.updateIsChinaById(user);
	}

	@Override
	public List<Long> getMenuIdList(Long userId, Integer menuType) {
		return baseMapper.getMenuIdList(userId, menuType);
	}

	@Override
	public void update(SysUserEntity user) {
		// A blank password means keep the current one: the field is set to null instead of being
		// hashed, so an empty form field never becomes the hash of an empty string. A new password
		// gets a fresh salt as well as a new hash.
		if (StringUtils.isBlank(user.getPassword())) {
			user.setPassword(null);
		} else {
			user.setSalt(RandomStringUtils.randomAlphanumeric(20));
			user.setPassword(ShiroUtils.sha256(user.getPassword(), user.getSalt()));
		}
		this.updateById(user);
	}

	@Override
	public boolean updatePassword(Long userId, String password, String newPassword) {
		SysUserEntity user = this.selectById(userId);
		// The old password, hashed with the stored salt, must equal the stored hash; an unknown
		// user or a mismatch returns false and nothing is written.
		if (user == null || !ShiroUtils.sha256(password, user.getSalt()).equals(user.getPassword())) {
			return false;
		}
		// The new hash reuses the existing salt, and the entity carries only the id and the
		// password.
		SysUserEntity entity = new SysUserEntity();
		entity.setUserId(userId);
		entity.setPassword(ShiroUtils.sha256(newPassword, user.getSalt()));
		return this.updateById(entity);
	}

	@Override
	public List<String> queryAllEmail() {
		return baseMapper.queryAllEmail();
	}

	/**
	 * 校验图片验证码后，向手机发送登录验证码，并存入 Redis（LOGIN_CODE_手机号）
	 */
	@Override
	public R sendSms(String phone, String captcha) {
		// getKaptcha removes the code from the session, so each image captcha allows a single
		// attempt and a wrong guess needs a new image.
		String kaptcha = ShiroUtils.getKaptcha("KAPTCHA_SESSION_KEY");
		if (!captcha.equalsIgnoreCase(kaptcha)) {
			return R.error(I18nUtil.getMessage("error.login.6"));
		}
		// Zero-padded to six digits, e.g. 42 becomes 000042.
		String code = String.format("%06d", random.nextInt(1000000));
		if (!sendNotifyService.sendSms(phone, I18nUtil.getMessage("config.sms.login.content", new Object[]{code}))) {
			return R.error(I18nUtil.getMessage("config.sms.send.error"));
		}
		// The code is kept only when the SMS went out, and it expires after LOGIN_CODE_EXPIRE, 300
		// seconds.
		redisUtils.set("LOGIN_CODE_" + phone, code, LOGIN_CODE_EXPIRE);
		return R.ok();
	}
}
