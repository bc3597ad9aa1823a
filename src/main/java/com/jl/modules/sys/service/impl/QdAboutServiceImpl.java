/*
 * Holds system-wide about settings and site controls. It pages about records, resolves the system
 * locale from a Redis cache or the first about row, and builds localized login-page labels. It
 * also logs out all non-admin sessions to close the site and reports expiry status.
 * getLoginPageContent depends on getSystemLocale and sets the thread's LocaleContextHolder before
 * reading any message. The Redis keys sys:config:locale and sys:config:expired act as caches that
 * are filled when a read finds them blank.
 */
package com.jl.modules.sys.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.jl.common.utils.I18nUtil;
import com.jl.common.utils.PageUtils;
import com.jl.common.utils.Query;
import com.jl.common.utils.RedisUtils;
import com.jl.modules.sys.dao.QdAboutDao;
import com.jl.modules.sys.entity.QdAboutEntity;
import com.jl.modules.sys.entity.SysUserEntity;
import com.jl.modules.sys.service.QdAboutService;
import com.jl.modules.sys.service.SysConfigService;
import com.jl.modules.sys.shiro.RedisShiroSessionDAO;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service("qdAboutService")
public class QdAboutServiceImpl extends ServiceImpl<QdAboutDao, QdAboutEntity> implements QdAboutService {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Source of the active Shiro sessions that closeWeb walks.
     */
    @Autowired
    private RedisShiroSessionDAO redisShiroSessionDAO;

    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private SysConfigService sysConfigService;

    @Override
    public PageUtils queryPage(Map<String, Object> params) {
        Page<QdAboutEntity> page = this.selectPage(
                new Query<QdAboutEntity>(params).getPage(),
                new EntityWrapper<>()
        );
        return new PageUtils(page);
    }

    @Override
    public Locale getSystemLocale() {
        // On a cache miss the first about row's webLang is used and cached; an empty table leaves
        // "0" and caches nothing, so the table is queried again on the next call.
        String locale = redisUtils.get("sys:config:locale");
        String lang = "0";
        if (StringUtils.isBlank(locale)) {
            List<QdAboutEntity> abouts = this.selectList(null);
            if (!abouts.isEmpty()) {
                lang = abouts.get(0).getWebLang();
                redisUtils.set("sys:config:locale",lang);
            }
        } else {
            lang = locale;
        }

        // "1" is en-US, "2" es-ES, "3" ru-RU; "0", a null webLang and any other value fall back
        // to zh-CN.
        switch (String.valueOf(lang)) {
            case "1":
                return Locale.US;
            case "2":
                return new Locale("es", "ES");
            case "3":
                return new Locale("ru", "RU");
            default:
                return Locale.SIMPLIFIED_CHINESE;
        }
    }

    /**
     * Builds the login labels in the system locale. loginWay gives LOGIN_PHONE = "1" precedence
     * ("3") over LOGIN_VERIFY_OPEN = "1" ("2"), so both set yields "3" and neither yields "1".
     */
    @Override
    public Map<String, String> getLoginPageContent() {
        Locale systemLocale = this.getSystemLocale();
        // Set before the message lookups below; its tag, such as zh-CN for the default locale, is
        // also returned under locale.
        LocaleContextHolder.setLocale(systemLocale);//修改语言
        Map<String, String> map = new HashMap<>();
        map.put("loginTitle", I18nUtil.getMessage("login.title"));
        map.put("adminLogin", I18nUtil.getMessage("admin_login"));
        map.put("loginBtn", I18nUtil.getMessage("login.btn"));
        map.put("loginName", I18nUtil.getMessage("login.name"));
        map.put("password", I18nUtil.getMessage("login.password"));
        map.put("btnCode",I18nUtil.getMessage("login.btn.code"));
        map.put("changeCode",I18nUtil.getMessage("login.code"));
        map.put("phoneNumber",I18nUtil.getMessage("config.center.sms.24"));
        map.put("smsCode",I18nUtil.getMessage("config.sms.code"));
        map.put("sendCode",I18nUtil.getMessage("config.send.code"));
        //国际化
        map.put("locale",systemLocale.toLanguageTag());

        // 1 普通 ;2验证码;3 手机
        map.put("loginWay","1".equals(sysConfigService.getValue("LOGIN_PHONE")) ? "3" :("1".equals(sysConfigService.getValue("LOGIN_VERIFY_OPEN"))?"2":"1"));
        return map;
    }

    @Override
    public boolean closeWeb() {
        // Sessions of the user named admin are kept. Any exception, including a principal of
        // another type, stops the loop and returns false, and sessions already handled stay logged
        // out.
        try {
            Collection<Session> activeSessions = redisShiroSessionDAO.getActiveSessions();
            for (Session activeSession : activeSessions) {
                Subject subject = new Subject.Builder().sessionId(activeSession.getId()).buildSubject();
                SysUserEntity user = (SysUserEntity) subject.getPrincipal();
                // 未登录的会话没有用户信息，同样注销
                if (user == null || !"admin".equals(user.getUsername())) {
                    subject.logout();
                    redisUtils.delete("user:shiro:session:" + activeSession.getId());
                }
            }
            return true;
        } catch (Exception e) {
            log.error("关闭站点失败！" + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean isExpired() {
        // Returns false only when the status is "1", so a blank, missing or other value counts as
        // expired. A blank config value is cached, but it is read from config again on the next
        // call.
        String expired = redisUtils.get("sys:config:expired");
        if (StringUtils.isBlank(expired)) {
            expired = sysConfigService.getValue("EXPIRED_STATUS");
            redisUtils.set("sys:config:expired", expired);
        }
        return !"1".equals(expired);
    }
}
