/*
 * Looks up sensitive words kept as Redis sets, one per user and one per channel, and scans content
 * for them by plain substring search.
 */
package com.caltetec.sms.redis.service;

import com.caltetec.sms.redis.RedisKeyDefine;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component("redisSensitiveWordService")
public class UserSensitiveWordService {

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    /**
     * Returns the first set member found in content, or null when none is found; an absent key has
     * no members. Set order is unspecified, so with several hits the word returned may vary.
     */
    public String hasUserSensitivewords(String name, String content){

        String sensitivewords = String.format(RedisKeyDefine.USER_SENSITIVEWORDS_KEY, name);

        Set<String> userSet = redisTemplate.opsForSet().members(sensitivewords);

        for(String sensitiveWord: userSet){

            if(content.contains(sensitiveWord)){
                return sensitiveWord;
            }

        }

        return null;
    }


    public Set<String> getChannelSensitivewords(String channelName){

        String key = String.format(RedisKeyDefine.CHANNEL_SENSITIVEWORDS_KEY, channelName);

        return redisTemplate.opsForSet().members(key);

    }

    /**
     * Runs the same scan as hasUserSensitivewords over a set the caller supplies, such as one from
     * getChannelSensitivewords. An empty string in the set matches any content.
     */
    public static String haveWords(Set<String> sw, String content){
        String ew = null;
        boolean haveWords = false;
        for(String w : sw){
            haveWords = content.contains(w);
            if(haveWords) {
                ew = w;
                break;
            }

        }
        return ew;
    }


}
