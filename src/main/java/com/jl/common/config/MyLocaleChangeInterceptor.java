/*
 * Spring MVC interceptor that sets the request locale before each handler runs: a lang query
 * parameter wins, otherwise, when enabled, the JL-Language header is used. Both values go through
 * parseLocale, which maps a few language tags to Locale objects, and the result is handed to the
 * request's LocaleResolver. The request always continues, since preHandle returns true whether or
 * not a locale was set.
 */
package com.jl.common.config;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.support.RequestContextUtils;

public class MyLocaleChangeInterceptor extends HandlerInterceptorAdapter {
    private static final Logger log = LoggerFactory.getLogger(MyLocaleChangeInterceptor.class);

    private static final String PARAM_NAME = "lang";

    /** HTTP HEADER 参数 */
    private static final String HEADER_NAME = "JL-Language";

    /** 是否从HTTP HEADER中获取语言 **/
    private boolean getLangFromRequestHeader = true;

    @Override
    public boolean preHandle(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull Object handler) {
        LocaleResolver localeResolver = RequestContextUtils.getLocaleResolver(request);
        if (localeResolver == null) {
            throw new IllegalStateException("无效的Request！");
        }

        // 先从URL上获取语言
        String newLanguage = request.getParameter(PARAM_NAME);
        if (StringUtils.hasText(newLanguage)) {
            localeResolver.setLocale(request, response, MyLocaleChangeInterceptor.parseLocale(newLanguage));
        } else if (getLangFromRequestHeader) {
            // 用户未指定语言 -> 从HTTP HEADER中获取
            String lang = request.getHeader(HEADER_NAME);
            if (StringUtils.hasText(lang)) {
                // Failures while applying the header value are logged and swallowed so a bad
                // header never blocks the request; the query-parameter branch above has no such
                // guard, so its exceptions propagate.
                try {
                    localeResolver.setLocale(request, response, parseLocale(lang));
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
        }
        return true;
    }

    public static Locale parseLocale(String language) {
        switch (language) {
            case "en-US":
            case "en_US":
                return Locale.US;
            case "es-ES":
            case "es_ES":
                return new Locale("es","ES");
            case "ru-RU":
            case "ru_RU":
                return new Locale("ru","RU");
            case "zh-CN":
            case "zh_CN":
            // Any unrecognised tag, for example "fr-FR" or plain "en", falls through to simplified
            // Chinese, as do both zh spellings; callers only pass non-blank text, so the switch
            // never sees null.
            default:
                return Locale.SIMPLIFIED_CHINESE;
        }
    }

    /**
     * Configuration setter; with false, only the lang query parameter can change the locale.
     */
    public void setGetLangFromRequestHeader(boolean getLangFromRequestHeader) {
        this.getLangFromRequestHeader = getLangFromRequestHeader;
    }
}
