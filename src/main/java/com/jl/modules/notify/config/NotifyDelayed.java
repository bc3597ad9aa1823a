/*
 * A notification waiting in a DelayQueue. It fixes an absolute due time when constructed and
 * reports the remaining delay against the wall clock, so the queue releases it once that moment
 * passes. Receivers, type and content pass unchanged to the sender.
 */
package com.jl.modules.notify.config;

import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * 一条待发送的通知：delay 秒后发送；type 1=邮件 2=短信
 */
public class NotifyDelayed implements Delayed {
    /**
     * Absolute epoch-millisecond moment the task becomes available.
     */
    private final long dueTime;
    private final List<String> receivers;
    private final int type;
    private final String content;

    public NotifyDelayed(int delay, List<String> receivers, int type, String content) {
        // Multiplying by 1000L makes the product a long; delay 30 gives now + 30000 ms. A zero or
        // negative delay makes the task due at once.
        this.dueTime = System.currentTimeMillis() + delay * 1000L;
        this.receivers = receivers;
        this.type = type;
        this.content = content;
    }

    public List<String> getReceivers() {
        return receivers;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Turns negative once due, which DelayQueue treats as expired.
        return unit.convert(dueTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        // Orders by remaining delay so the earliest-due task is at the queue head.
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
    }
}
