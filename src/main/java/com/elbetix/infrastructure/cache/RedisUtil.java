/*
 * A thin wrapper that stores and reads values in Redis through RedisTemplate's value operations;
 * entries are written with no expiry.
 */
package com.elbetix.infrastructure.cache;

import lombok.RequiredArgsConstructor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class RedisUtil {

    private final RedisTemplate<Object, Object> redisTemplate;

    public void setCacheObject(String key, Object value) {
        redisTemplate.opsForValue().set(key, value);
    }

    /**
     * Returns null when the key is absent.
     */
    public Object getCacheObject(String key) {
        return redisTemplate.opsForValue().get(key);
    }
}
