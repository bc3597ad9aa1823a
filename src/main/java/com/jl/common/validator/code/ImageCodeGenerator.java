/*
 * A Spring configuration that registers the kaptcha Producer bean for image codes. It is set to
 * draw 4 black characters with spacing 5 and no border, picked from a fixed character set.
 */
package com.jl.common.validator.code;

import com.google.code.kaptcha.Producer;
import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;

import java.util.Properties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 图片验证码生成：kaptcha 的 Producer
 */
@Configuration
public class ImageCodeGenerator {

    @Bean
    public Producer producer() {
        Properties properties = new Properties();
        properties.put("kaptcha.border", "no");
        properties.put("kaptcha.textproducer.font.color", "black");
        properties.put("kaptcha.textproducer.char.length", "4");
        properties.put("kaptcha.textproducer.char.space", "5");
        // The character set has the digits 2 to 9 and the lowercase letters except i, l and o. 0
        // and 1 are also left out.
        properties.put("kaptcha.textproducer.char.string", "23456789abcdefghjkmnpqrstuvwxyz");
        DefaultKaptcha kaptcha = new DefaultKaptcha();
        kaptcha.setConfig(new Config(properties));
        return kaptcha;
    }
}
