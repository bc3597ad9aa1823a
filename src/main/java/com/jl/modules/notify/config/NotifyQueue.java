/*
 * Holds delayed notifications in a DelayQueue and sends them from one background thread started
 * after bean construction. Producers call addTask. The consumer blocks in take until the earliest
 * task is due, then dispatches by type to SendNotifyService. Runtime failures during sending are
 * logged so the loop keeps running.
 */
package com.jl.modules.notify.config;

import com.jl.common.utils.I18nUtil;
import com.jl.modules.notify.SendNotifyService;

import java.util.concurrent.DelayQueue;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 通知队列：随程序启动的发送线程按到期顺序取出通知，以邮件或短信发送
 */
@Component
public class NotifyQueue {
    private static final Logger log = LoggerFactory.getLogger(NotifyQueue.class);
    private final DelayQueue<NotifyDelayed> queue = new DelayQueue<>();

    @Lazy
    @Autowired
    private SendNotifyService sendNotifyService;

    public void addTask(NotifyDelayed task) {
        queue.add(task);
    }

    @PostConstruct
    public void start() {
        // take blocks until the head task's delay has elapsed. The loop only ends when the thread
        // is interrupted.
        Thread consumer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    send(queue.take());
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the while condition sees it and the loop
                    // exits.
                    Thread.currentThread().interrupt();
                }
            }
        }, "notify-queue");
        // A daemon thread does not hold the JVM open at shutdown, and tasks still queued at that
        // point are never sent.
        consumer.setDaemon(true);
        consumer.start();
    }

    private void send(NotifyDelayed task) {
        try {
            // Type 1 sends one email with a localized subject to all receivers. Type 2 sends one
            // SMS per receiver. Any other type is dropped without logging.
            if (task.getType() == 1) {
                sendNotifyService.sendEmail(task.getReceivers(), I18nUtil.getMessage("notify.email.subject"), task.getContent());
            } else if (task.getType() == 2) {
                // The catch sits outside this loop, so an exception for one phone skips the
                // remaining phones of the same task.
                for (String phone : task.getReceivers()) {
                    sendNotifyService.sendSms(phone, task.getContent());
                }
            }
        } catch (RuntimeException e) {
            // Logs only the exception message, not its stack trace.
            log.error("通知发送失败：" + e.getMessage());
        }
    }
}
