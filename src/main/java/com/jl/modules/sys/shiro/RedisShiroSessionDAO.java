/*
 * Stores Shiro sessions in Redis for AbstractSessionDAO, through a RedisTemplate built in the
 * constructor with string keys and Java-serialized values. doCreate assigns a generated id and
 * writes the session. Each update rewrites it with a time-to-live equal to the session timeout, so
 * activity keeps a session alive and an idle one expires in Redis. Reads, deletes and the
 * active-session listing all use the same key prefix.
 */
package com.jl.modules.sys.shiro;

import com.jl.common.utils.RedisKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * Shiro会话存于 Redis：键 user:shiro:session:&lt;会话id&gt;，随会话超时过期
 */
@Component
public class RedisShiroSessionDAO extends AbstractSessionDAO {
    /**
     * The template is built and owned here rather than injected, so the constructor must finish
     * its setup before any session call.
     */
    private final RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();

    public RedisShiroSessionDAO(RedisConnectionFactory redisConnectionFactory) {
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        redisTemplate.setKeySerializer(RedisSerializer.string());
        // Java serialization means every stored Session must be Serializable.
        redisTemplate.setValueSerializer(RedisSerializer.java());
        // The template is not a Spring bean, so this call is what initialises it; without it the
        // template is not ready for use.
        redisTemplate.afterPropertiesSet();
    }

    @Override
    protected Serializable doCreate(Session session) {
        Serializable sessionId = generateSessionId(session);
        // The id must be set before update, because update builds the key from session.getId().
        assignSessionId(session, sessionId);
        update(session);
        return sessionId;
    }

    @Override
    protected Session doReadSession(Serializable sessionId) {
        // A missing or expired key gives null, which AbstractSessionDAO.readSession turns into
        // UnknownSessionException.
        return (Session) redisTemplate.opsForValue().get(RedisKeys.SYS_SHIRO_SESSION + sessionId);
    }

    @Override
    public void update(Session session) throws UnknownSessionException {
        // The timeout is in milliseconds, e.g. 1800000 keeps the key for 30 minutes after this
        // write.
        redisTemplate.opsForValue().set(RedisKeys.SYS_SHIRO_SESSION + session.getId(), session,
                session.getTimeout(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void delete(Session session) {
        redisTemplate.delete(RedisKeys.SYS_SHIRO_SESSION + session.getId());
    }

    @Override
    public Collection<Session> getActiveSessions() {
        List<Session> sessions = new ArrayList<>();
        // KEYS scans the whole keyspace for the prefix; a key can expire between the listing and
        // the get, which is why null results are skipped.
        for (String key : redisTemplate.keys(RedisKeys.SYS_SHIRO_SESSION + "*")) {
            Object session = redisTemplate.opsForValue().get(key);
            if (session != null) {
                sessions.add((Session) session);
            }
        }
        return sessions;
    }
}
