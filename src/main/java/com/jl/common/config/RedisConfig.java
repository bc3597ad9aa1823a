/*
 * Listens for Redis expired-key events in the configured database and turns the expiry of a
 * delayed work-order key into a work order. A key made of RedisKeys.DELAY_GENERATE_ORDER plus an
 * alert id is read back as that id. The alert is loaded, and a generated work order is inserted
 * only if the alert still exists and its status is 1.
 */
package com.jl.common.config;

import com.jl.common.utils.RedisKeys;
import com.jl.modules.sys.entity.QdAlertEntity;
import com.jl.modules.sys.service.QdAlertService;
import com.jl.modules.sys.service.QdWorkOrderService;

import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.KeyExpirationEventMessageListener;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;

/**
 * Redis 键过期监听：延时生成工单的键 delay:generateOrder:告警id 过期时，告警仍未处理则生成工单
 */
@Configuration
public class RedisConfig {

    @Bean
    public RedisMessageListenerContainer redisMessageListenerContainer(RedisConnectionFactory redisConnectionFactory) {
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        container.setConnectionFactory(redisConnectionFactory);
        return container;
    }

    @Bean
    public KeyExpirationEventMessageListener delayGenerateOrderListener(RedisMessageListenerContainer container, RedisProperties redisProperties,
                                                                        QdAlertService qdAlertService, QdWorkOrderService qdWorkOrderService) {
        return new KeyExpirationEventMessageListener(container) {
            @Override
            protected void doRegister(RedisMessageListenerContainer listenerContainer) {
                // Subscribes only to the expired-key channel of the database number in the Redis
                // properties, rather than to the channels of every database; database 0, for
                // example, gives __keyevent@0__:expired.
                listenerContainer.addMessageListener(this, new ChannelTopic("__keyevent@" + redisProperties.getDatabase() + "__:expired"));
            }

            @Override
            protected void doHandleMessage(Message message) {
                // For key-event notifications the message body is the expired key's name, so other
                // expiring keys fail the prefix check and are ignored.
                String key = message.toString();
                if (key.startsWith(RedisKeys.DELAY_GENERATE_ORDER)) {
                    // The text after the prefix must be a whole number. A key ending in 42 gives
                    // alertId 42, and a non-numeric suffix makes Long.valueOf throw.
                    Long alertId = Long.valueOf(key.substring(RedisKeys.DELAY_GENERATE_ORDER.length()));
                    QdAlertEntity alert = qdAlertService.selectById(alertId);
                    if (alert != null && alert.getStatus() == 1) {
                        qdWorkOrderService.insert(qdWorkOrderService.generateOrderByAlertId(alertId));
                    }
                }
            }
        };
    }
}
