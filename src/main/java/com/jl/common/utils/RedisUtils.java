/*
 * A Spring component that wraps StringRedisTemplate, so every value is stored as a string. Strings
 * are stored unchanged and other objects as fastjson JSON. get(key, clazz) parses that JSON back.
 * Also covers deletion, existence and TTL checks, and list and set pushes.
 */
package com.jl.common.utils;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis工具类：字符串原样存储，其他对象存为 JSON
 */
@Component
public class RedisUtils {
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 写入缓存；值为 null 时删除该键
     */
    public void set(String key, Object value) {
        // A null value removes the key instead of storing anything.
        if (value == null) {
            delete(key);
        } else {
            stringRedisTemplate.opsForValue().set(key, toJson(value));
        }
    }

    /**
     * 写入缓存并设置过期时间（秒）
     */
    public void set(String key, Object value, long expire) {
        // The expire argument is in seconds.
        stringRedisTemplate.opsForValue().set(key, toJson(value), expire, TimeUnit.SECONDS);
    }

    public String get(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }

    public <T> T get(String key, Class<T> clazz) {
        String value = get(key);
        // A missing key gives null. A stored plain String must itself be valid JSON text for
        // parseObject to read it as clazz.
        return value == null ? null : JSON.parseObject(value, clazz);
    }

    public void delete(String key) {
        stringRedisTemplate.delete(key);
    }

    public boolean hasKey(String key) {
        // hasKey can return a null Boolean; equals turns that into false.
        return Boolean.TRUE.equals(stringRedisTemplate.hasKey(key));
    }

    /**
     * 剩余有效时间（秒）
     */
    public long getKeyExpire(String key) {
        Long expire = stringRedisTemplate.getExpire(key, TimeUnit.SECONDS);
        // Redis reports -1 for a key with no expiry and -2 for a missing key. These pass through
        // unchanged, and only a null reply becomes 0.
        return expire == null ? 0 : expire;
    }

    public void rightPush(String key, String value) {
        stringRedisTemplate.opsForList().rightPush(key, value);
    }

    public void addToSet(String key, String value) {
        stringRedisTemplate.opsForSet().add(key, value);
    }

    public void removeFromSet(String key, String value) {
        stringRedisTemplate.opsForSet().remove(key, value);
    }

    private String toJson(Object value) {
        // Storing a String as-is means "abc" is saved as abc, not as the quoted JSON "\"abc\"".
        return value instanceof String ? (String) value : JSON.toJSONString(value);
    }
}
