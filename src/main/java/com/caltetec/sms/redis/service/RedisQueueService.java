/*
 * Moves SMS status reports and inbound deliver messages through per-account Redis lists, stored as
 * fastjson strings. Each queue key is built by formatting an account into the report or deliver
 * key pattern, so producers and consumers must pass the same account string. Push methods add at
 * the list's left end with LPUSH, and pop methods remove from the right end with RPOP, so messages
 * come out oldest first. Pops are pipelined in one round trip, never throw, and return whatever
 * parsed, possibly an empty list.
 */
package com.caltetec.sms.redis.service;

import com.alibaba.fastjson.JSON;
import com.caltetec.sms.redis.RedisKeyDefine;
import com.caltetec.sms.redis.message.RedisDeliverMessage;
import com.caltetec.sms.redis.message.RedisReportMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.StringRedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisQueueService {

    private static final Logger log = LoggerFactory.getLogger(RedisQueueService.class);

    @Autowired
    private StringRedisTemplate redisTemplate;


    /**
     * Copies the arguments into one report message: spJoinNumber goes to setSpJoinNumber and
     * messageId to setMessageIds. The queue key comes from spAccount through the single-message
     * overload.
     */
    public long pushReport(String spAccount, String spJoinNumber, String mobile, String packageId, String reason, int result, String smsId, int spId, Date date, String corpId, String messageId) {
        RedisReportMessage redisReportMessage = new RedisReportMessage();
        redisReportMessage.setAccount(spAccount);
        redisReportMessage.setMobile(mobile);
        redisReportMessage.setPackageId(packageId);
        redisReportMessage.setReason(reason);
        redisReportMessage.setResult(result);
        redisReportMessage.setSmsId(smsId);
        redisReportMessage.setSpId(spId);
        redisReportMessage.setTime(date);
        redisReportMessage.setCorpId(corpId);
        redisReportMessage.setSpJoinNumber(spJoinNumber);
        redisReportMessage.setMessageIds(messageId);
        return this.pushReport(redisReportMessage);
    }

    /**
     * 将REPORT放到Redis队列尾部
     */
    public long pushReport(RedisReportMessage reportMessage) {

        String account = reportMessage.getAccount();

        String key = String.format(RedisKeyDefine.USER_REPORT_QUEUE_KEY, account);

        String json = JSON.toJSONString(reportMessage);

        // The returned value is the list length after the push, as LPUSH reports it, not the
        // position of this message.
        long index = redisTemplate.opsForList().leftPush(key, json);

        return index;

    }

    /**
     * Unlike the single-message push, the key comes from the account argument, not from each
     * message's own account.
     */
    public long pushReport(String account, List<RedisReportMessage> list) {

        String key = String.format(RedisKeyDefine.USER_REPORT_QUEUE_KEY, account);

        ArrayList<String> pushList = new ArrayList<String>();

        for (RedisReportMessage reportMessage : list) {
            String json = JSON.toJSONString(reportMessage);
            pushList.add(json);
        }

        // leftPushAll pushes the elements from left to right, so for [a, b] the list becomes b, a,
        // and a later right pop returns a first, which keeps the batch order.
        long index = redisTemplate.opsForList().leftPushAll(key, pushList);

        return index;

    }

    /**
     * 批量存储上行消息RedisDeliverMessage对象
     */
    public long pushDeliver(String account, List<RedisDeliverMessage> list) {

        String key = String.format(RedisKeyDefine.USER_DELIVER_QUEUE_KEY, account);

        ArrayList<String> pushList = new ArrayList<String>();

        for (RedisDeliverMessage deliverMessage : list) {
            String json = JSON.toJSONString(deliverMessage);
            pushList.add(json);
        }

        long index = redisTemplate.opsForList().leftPushAll(key, pushList);

        return index;

    }

    public List<RedisReportMessage> popReport(final String account, final int size) {

        List<RedisReportMessage> list = new ArrayList<RedisReportMessage>();

        try {

            final String key = String.format(RedisKeyDefine.USER_REPORT_QUEUE_KEY, account);

            // Queues size RPOP commands on one pipelined connection. The callback's return value
            // is ignored, and results holds one reply per command, in order.
            List<Object> results = redisTemplate.executePipelined(new RedisCallback<String>() {
                @Override
                public String doInRedis(RedisConnection connection) throws DataAccessException {

                    StringRedisConnection stringRedisConn = (StringRedisConnection) connection;

                    for (int i = 0; i < size; i++) {
                        stringRedisConn.rPop(key);
                    }

                    return null;
                }
            });

            for (Object result : results) {
                // RPOP on an empty list replies null. With 3 messages queued and size 5, results
                // holds 3 strings and 2 nulls, and 3 reports are returned. A size of zero or less
                // sends nothing.
                if (result != null) {
                    try {
                        RedisReportMessage report = JSON.parseObject((String) result, RedisReportMessage.class);
                        list.add(report);
                    } catch (Exception e) {
                        // A message that fails to parse has already been removed from Redis and is
                        // dropped here, but the rest of the batch still goes through.
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a lost connection, yields the list built so far, often empty,
            // instead of an exception.
            e.printStackTrace();
        }

        return list;

    }

    /**
     * 将DELIVER放到Redis队列尾部
     */
    public long pushDeliver(RedisDeliverMessage deliverMessage) {

        String account = deliverMessage.getAccount();

        String key = String.format(RedisKeyDefine.USER_DELIVER_QUEUE_KEY, account);

        String json = JSON.toJSONString(deliverMessage);

        return redisTemplate.opsForList().leftPush(key, json);

    }

    /**
     * Mirrors popReport on the deliver queue, with the same null skipping, per-item parse
     * tolerance and swallowed errors.
     */
    public List<RedisDeliverMessage> popDeliver(final String account, final int size) {

        List<RedisDeliverMessage> list = new ArrayList<RedisDeliverMessage>();

        try {

            final String key = String.format(RedisKeyDefine.USER_DELIVER_QUEUE_KEY, account);

            List<Object> results = redisTemplate.executePipelined(new RedisCallback<String>() {
                @Override
                public String doInRedis(RedisConnection connection) throws DataAccessException {

                    StringRedisConnection stringRedisConn = (StringRedisConnection) connection;

                    for (int i = 0; i < size; i++) {
                        stringRedisConn.rPop(key);
                    }

                    return null;
                }
            });

            for (Object result : results) {
                if (result != null) {
                    try {
                        RedisDeliverMessage deliver = JSON.parseObject((String) result, RedisDeliverMessage.class);
                        list.add(deliver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;

    }

}
