/*
 * Resolves the locale from a cookie, defaulting to Simplified Chinese, adds
 * MyLocaleChangeInterceptor for every request, and serves files from the upload folder of the
 * working directory.
 */
package com.jl.common.config;

import java.util.Locale;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.i18n.CookieLocaleResolver;

/**
 * MVC配置：语言切换拦截器、可设置的语言解析器、上传文件访问
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Bean
    public LocaleResolver localeResolver() {
        CookieLocaleResolver resolver = new CookieLocaleResolver();
        // Used when the request carries no locale cookie.
        resolver.setDefaultLocale(Locale.SIMPLIFIED_CHINESE);
        return resolver;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new MyLocaleChangeInterceptor());
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // user.dir is the JVM working directory, and encoded spaces are turned back into real
        // ones. A request for /upload/a.jpg maps to file:<user.dir>/upload/a.jpg.
        String path = System.getProperty("user.dir").replace("%20", " ");
        registry.addResourceHandler("/upload/**").addResourceLocations("file:" + path + "/upload/");
    }
}
