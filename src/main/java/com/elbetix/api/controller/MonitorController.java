/*
 * Exposes three GET diagnostics as plain text: the server's current epoch milliseconds, the
 * configured Redis host and port, and a Redis write-then-read round trip that reports its result
 * rather than throwing.
 */
package com.elbetix.api.controller;

import com.elbetix.infrastructure.cache.RedisUtil;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/monitor")
public class MonitorController {

    /**
     * Host and port are read from the spring.redis.* properties and are only echoed back, so the
     * port is kept as a String.
     */
    @Value("${spring.redis.host}")
    private String redisHost;

    @Value("${spring.redis.port}")
    private String redisPort;

    @Autowired
    private RedisUtil redisUtil;

    @GetMapping("/time")
    public String getTime() {
        return "version 0.0.1 time:"+String.valueOf(new Date().getTime());
    }

    @GetMapping("/redisIp")
    public String getRedisIp() {
        return "Redis服务ip:" + redisHost + " 端口:" + redisPort;
    }

    // 验证 Redis 连接和读写
    @GetMapping("/testRedis")
    public String testRedisConnection() {
        try {
            // 1. 测试写数据到 Redis
            String testKey = "shop-back-end:test";
            long timestamp = new Date().getTime(); // 使用时间戳作为测试值
            // Each call overwrites the same fixed key. The read that follows casts to Long, so a
            // value that comes back as another type fails the cast and falls into the general
            // catch. The comparison unboxes the Long and compares numbers, not references.
            redisUtil.setCacheObject(testKey, timestamp);

            // 2. 测试从 Redis 读取数据
            Long storedValue = (Long) redisUtil.getCacheObject(testKey);

            // 3. 验证读取数据和写入数据的一致性
            if (storedValue != null && storedValue == timestamp) {
                return "Redis连接正常，读写测试通过";
            } else {
                return "Redis读写测试异常：读取值与写入值不匹配";
            }
        } catch (RedisConnectionFailureException e) {
            return "Redis连接失败：" + e.getMessage();
        } catch (Exception e) {
            return "Redis操作异常：" + e.getMessage();
        }
    }
}
