/*
 * Queues voice SMS submit requests as JSON strings in a Redis list per channel. Producers push
 * onto the head (pushReport for batches, lpush for single requests) and brpop takes from the tail
 * with a blocking wait, so the list acts as a FIFO queue. The priority field is fixed at 1 and
 * nothing changes it, so every channel uses a single queue key. addVoiceSmsAudit only bumps a
 * shared counter.
 */
package com.caltetec.sms.redis.service;

import com.alibaba.fastjson.JSON;
import com.caltetec.sms.redis.RedisConnection;
import com.caltetec.sms.redis.RedisKeyDefine;
import com.caltetec.sms.redis.message.VoiceSubmitRequest;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.jedis.JedisConnection;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

@Component
public class VoiceRedisQueueService {
    private static final Logger log = LoggerFactory.getLogger(VoiceRedisQueueService.class);
    @Autowired
    private StringRedisTemplate redisTemplate;

    private int priority = 1;

    @Autowired
    private JedisConnectionFactory jedisConnectionFactory;

    /**
     * LPUSH of [a, b, c] leaves c at the head and a at the tail, so brpop hands them out in the
     * original list order. Returns the list length after the push.
     */
    public long pushReport(int channelId, List<VoiceSubmitRequest> list) {
        List<String> jsonList = list.stream().map(submitRequest -> JSON.toJSONString(submitRequest)).collect(Collectors.toList());

        String key = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, channelId, priority);

        return redisTemplate.opsForList().leftPushAll(key, jsonList);
    }

    /**
     * Waits up to 2 seconds; Jedis returns [key, value], so anything other than two elements is a
     * timeout and yields null. On any error the caller's connection is closed and null returned,
     * so callers must not reuse that connection.
     */
    public VoiceSubmitRequest brpop(RedisConnection redisConnection, int channelId) {
        try {
            String key = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, channelId, priority);
            List<String> list = redisConnection.getJedisConnection().getNativeConnection()
                    .brpop(2, key);
            if (list == null || list.size() != 2) {
                return null;
            }
            String json = list.get(1);
            VoiceSubmitRequest request = JSON.parseObject(json, VoiceSubmitRequest.class);

            return request;
        } catch (Exception e) {
            e.printStackTrace();
            redisConnection.close();
        }
        return null;
    }

    /**
     * Opens its own connection from the factory and always closes it in finally. Returns the queue
     * length after the push, or -1 on failure.
     */
    public long lpush(VoiceSubmitRequest submitRequest) {
        Jedis jedis = null;
        JedisConnection jedisConnection = null;
        try {
            jedisConnection = jedisConnectionFactory.getConnection();
            jedis = jedisConnection.getNativeConnection();

            String json = JSON.toJSONString(submitRequest);
            String key = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, submitRequest.getChannelId(), priority);
            long index = jedis.lpush(key, json);
            log.info("短信消息存入Redis队列，队列当前：{}，{}", index, submitRequest);
            return index;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (jedisConnection != null) {
                jedisConnection.close();
            }
        }
    }

    public void addVoiceSmsAudit() {
        redisTemplate.opsForValue().increment(RedisKeyDefine.VOICE_SMS_PACKAGE_AUDIT, 1);
    }
}
