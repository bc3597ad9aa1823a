/*
 * Lets static code resolve messages. Spring builds this component once, and its constructor stores
 * the MessageSource in a static field. The static getters therefore fail with NullPointerException
 * if called before that happens.
 */
package com.jl.common.utils;

import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * 国际化消息工具：按当前请求语言读取 i18n/messages 资源
 */
@Component
public class I18nUtil {
    private static MessageSource messageSource;

    public I18nUtil(MessageSource messageSource) {
        I18nUtil.messageSource = messageSource;
    }

    public static String getMessage(String key) {
        return getMessage(key, null, getLocal());
    }

    public static String getMessage(String key, Object[] args) {
        return getMessage(key, args, getLocal());
    }

    public static String getMessage(String key, Locale locale) {
        return getMessage(key, null, locale);
    }

    private static String getMessage(String key, Object[] args, Locale locale) {
        // The key doubles as the default message, so a missing key returns the key text itself,
        // such as export.alert.3.
        return messageSource.getMessage(key, args, key, locale);
    }

    /**
     * 当前请求的语言
     */
    public static Locale getLocal() {
        return LocaleContextHolder.getLocale();
    }
}
