/*
 * Spring component that removes a single Redis key by name through the injected String-keyed
 * RedisTemplate.
 */
package com.caltetec.sms.redis.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class AssistService {

	@Autowired
	private RedisTemplate<String, String> redisTemplate;
	
	
	public void delete(String dKey) {
		this.redisTemplate.delete(dKey);
	}

}
