/*
 * Keeps a static map from user id to HTTP session; this listener only removes entries, when their
 * session is destroyed.
 */
package com.jl.common.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.stereotype.Component;

/**
 * 会话监听：用户id与其会话的对应关系，会话销毁时移除
 */
@Component
public class SessionListener implements HttpSessionListener {
    public static Map<Long, javax.servlet.http.HttpSession> sessionMap = new ConcurrentHashMap<>();

    @Override
    public void sessionDestroyed(HttpSessionEvent se) {
        // The map is keyed by user id, so removal goes through values(), which drops the first
        // entry whose value equals the destroyed session.
        sessionMap.values().remove(se.getSession());
    }
}
