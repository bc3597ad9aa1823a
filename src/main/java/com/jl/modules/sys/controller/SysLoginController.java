/*
 * Handles captcha images, login, logout, SMS code sending and forced session removal. Login runs a
 * fixed chain: the qdAboutService expiry check, the web-access switch, the SMS or image code, the
 * Redis lock check and then Shiro authentication, and any stage can return an error before the
 * next one runs. The switches are read from sysConfigService.getLoginConfig on every call.
 * Wrong-password counts and locks live in Redis under USER_LOGIN_ERROR and USER_LOGIN_LOCK
 * followed by the username. The image code is shared with captcha through the Shiro session key
 * KAPTCHA_SESSION_KEY.
 */
package com.jl.modules.sys.controller;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.google.code.kaptcha.Producer;
import com.jl.common.annotation.SysLog;
import com.jl.common.config.SessionListener;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.R;
import com.jl.common.utils.RedisUtils;
import com.jl.common.validator.code.ImageCodeGenerator;
import com.jl.modules.sys.entity.QdAboutEntity;
import com.jl.modules.sys.entity.SysUserEntity;
import com.jl.modules.sys.service.QdAboutService;
import com.jl.modules.sys.service.SysConfigService;
import com.jl.modules.sys.service.SysUserService;
import com.jl.modules.sys.shiro.ShiroUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 登录相关
 */
@Api(tags="系统用户登录接口")
@Controller
public class SysLoginController {

	@Autowired
	private Producer producer;
	@Autowired
	private ImageCodeGenerator imageCodeGenerator;
	@Autowired
    private SysUserService sysUserService;
	@Autowired
    private RedisUtils redisUtils;
	@Autowired
    private SysConfigService sysConfigService;
	@Autowired
    private QdAboutService qdAboutService;

    /**
     * Prefix of the per-user Redis counter of consecutive wrong passwords.
     */
    public static final String USER_LOGIN_ERROR = "user:login:error:";
	/**
	 * Prefix of the per-user Redis lock key, whose remaining expiry is shown to the user as the
	 * time left on the lock.
	 */
	public static final String USER_LOGIN_LOCK = "user:login:lock:";

	/**
	 * 验证码
	 */
	@ApiOperation(value="生成验证码",notes = "生成验证码图片")
	@GetMapping("/captcha")
	@ResponseBody
	public void captcha(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		// Caching is disabled so that each request produces and stores a new code.
		response.setHeader("Cache-Control", "no-store, no-cache");
		response.setContentType("image/jpeg");

		//生成文字验证码
		String text = producer.createText();
		//生成图片验证码
		BufferedImage image = producer.createImage(text);
		// The text is stored in the session before the image is written, and login compares
		// against it. A newer captcha request replaces it.
		ShiroUtils.setSessionAttribute("KAPTCHA_SESSION_KEY", text);

		ServletOutputStream out = response.getOutputStream();
		ImageIO.write(image, "jpg", out);

	}

	/**
	 * 登录
	 */
	@SysLog("用户登录")
	@ApiOperation(value="用户登录",notes = "系统用户登录")
	@RequestMapping(value = "/sys/login", method = RequestMethod.POST)
	@ResponseBody
	public R login(@RequestParam String username, @PathVariable("checkHeadId") @RequestParam String password,
				   String verifyCode, String captcha, String phone, HttpServletRequest request, HttpSession session) {

		if(qdAboutService.isExpired()){
			return R.error(I18nUtil.getMessage("index.over.time"));
		}

		QdAboutEntity about = qdAboutService.selectById(1);
		// When openWeb is "0", only the user named admin may continue.
		if ("0".equals(about.getOpenWeb()) && !username.equals("admin")) {
			return R.error(I18nUtil.getMessage("config.center.close.web"));
		}

		Map<String, String> loginConfig = sysConfigService.getLoginConfig();
		boolean openLock = "1".equals(loginConfig.get("openLoginLock"));
		boolean openVerifyCode = "1".equals(loginConfig.get("openLoginVerify"));
		boolean openSms = "1".equals(loginConfig.get("openSmsVerify"));

		// SMS verification takes precedence: when it is on, the image code is not checked even if
		// openLoginVerify is also 1.
		if (openSms) {
			// 校验短信验证码
			String smsCode = redisUtils.get("LOGIN_CODE_" + phone);
			if (captcha == null || !captcha.equals(smsCode)) {
				return R.error(I18nUtil.getMessage("config.center.sms.code.error"));
			} else {
				// The code is deleted after a match so it cannot be reused, while a mismatch
				// leaves it in Redis.
				redisUtils.delete("LOGIN_CODE_" + phone);
			}
		} else if (openVerifyCode) {
			String kaptcha = ShiroUtils.getKaptcha("KAPTCHA_SESSION_KEY");
			// The comparison ignores case, and a missing session code makes every input fail.
			if (verifyCode == null || !verifyCode.equalsIgnoreCase(kaptcha)) {
				return R.error(I18nUtil.getMessage("error.login.6"));
			}
		}

		String errorCountKey = USER_LOGIN_ERROR + username;
		String lockKey = USER_LOGIN_LOCK + username;

		// The lock is checked before the credentials, so a locked user gets the wait time without
		// the password being tried.
		if (openLock) {
			String userLockState = redisUtils.get(lockKey);
			if (userLockState != null) {
				long time = redisUtils.getKeyExpire(lockKey);
				// time is the remaining expiry split into minutes and seconds. For example, 125
				// gives 2 and 5.
				return R.error(I18nUtil.getMessage("password.error.1") + " " + time / 60 + " " + I18nUtil.getMessage("password.error.2")
						+ " " + time % 60 + " " + I18nUtil.getMessage("password.error.3"));
			}
		}

		try {
			Subject subject = ShiroUtils.getSubject();
			UsernamePasswordToken token = new UsernamePasswordToken(username, password);
			subject.login(token);

            // After a successful login, the user row is loaded by its username column and passed
            // to updateIsChinaById.
            SysUserEntity entity = sysUserService.selectOne(new EntityWrapper<SysUserEntity>().eq("username", username));
            sysUserService.updateIsChinaById(entity);
        } catch (UnknownAccountException e) {
			return R.error(e.getMessage());
		} catch (IncorrectCredentialsException e) {
			if (openLock) {
				// lockCount and lockTimeout must be numeric in the config. lockTimeout is given in
				// minutes and becomes seconds here.
				int lockCount = Integer.parseInt(loginConfig.get("lockCount"));
				long lockTimeout = Long.parseLong(loginConfig.get("lockTimeout")) * 60;
				String num = redisUtils.get(errorCountKey);
				// With lockCount 5, the first failure stores 1 and reports 4 left. Failures two to
				// four store 2, 3 and 4 and report 3, 2 and 1. The fifth reaches 5, sets the lock
				// for lockTimeout seconds and clears the counter.
				if (num == null) {
					redisUtils.set(errorCountKey, 1);
					return R.error(I18nUtil.getMessage("password.error.4") + (lockCount - 1) + " " + I18nUtil.getMessage("password.error.5"));
				} else {
					int errorCount = Integer.parseInt(num) + 1;
					if (errorCount >= lockCount) {
						redisUtils.set(lockKey, "lock", lockTimeout);
						redisUtils.delete(errorCountKey);
						return R.error(I18nUtil.getMessage("password.error.6"));
					} else {
						redisUtils.set(errorCountKey, errorCount);
						return R.error(I18nUtil.getMessage("password.error.4") + ((lockCount - errorCount)) + " " + I18nUtil.getMessage("password.error.5"));
					}
				}
			} else {
				return R.error(I18nUtil.getMessage("error.login.1"));
			}
		} catch (LockedAccountException e) {
			return R.error(I18nUtil.getMessage("error.login.2"));
		} catch (AuthenticationException e) {
			return R.error(I18nUtil.getMessage("error.login.3"));
		}
		// A successful login clears the failure counter, so only consecutive failures lead to a
		// lock.
		if (openLock) {
			redisUtils.delete(errorCountKey);
		}
		return R.ok();
	}

	/**
	 * 强制踢出会话
	 */
	public static void forceLogoutUser(Long uid) {
		// Looks up the session registered for this user id in SessionListener.sessionMap, and does
		// nothing for an id that has none.
		if (SessionListener.sessionMap.get(uid) != null) {
			HttpSession hs = SessionListener.sessionMap.get(uid);
			// 将用户session从sessionMap中删除
			SessionListener.sessionMap.remove(uid);
			// 将用户session的属性全部清除
			Enumeration e = hs.getAttributeNames();
			// Every attribute is removed from the session, but the HttpSession object itself is
			// not invalidated here.
			while (e.hasMoreElements()) {
				String sessionName = (String) e.nextElement();
				hs.removeAttribute(sessionName);
			}
		}
	}

	/**
	 * 退出
	 */
	@ApiOperation(value="用户退出登录",notes = "当前登录系统用户退出登录")
	@RequestMapping(value="logout",method = RequestMethod.GET)
	public String logout(HttpServletRequest request){
		// The Shiro logout runs first, and then the browser is redirected to login.html.
		String url = "redirect:login.html";
		ShiroUtils.logout();
		return url;
	}

	/**
	 * 发送短信
	 */
	@ApiOperation(value="发送登录短信验证码",notes = "发送登录短信验证码")
	@GetMapping("/sys/sendSms")
	@ResponseBody
	public R sendSms(@RequestParam String phone, @RequestParam String captcha) {
		// Validation and sending both happen in SysUserService, and the R it returns is passed
		// through unchanged.
		return sysUserService.sendSms(phone, captcha);
	}

  }
