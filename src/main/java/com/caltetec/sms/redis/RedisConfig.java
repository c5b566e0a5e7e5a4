/*
 * Exposes a Jedis client as a Spring bean, created from the shard info of the injected Jedis
 * connection factory.
 */
package com.caltetec.sms.redis;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;

import redis.clients.jedis.Jedis;

@Configuration
public class RedisConfig {

	@Autowired
	private JedisConnectionFactory jedisConnectionFactory;

	@Bean
	public Jedis jedis() {
		// Created once when the singleton bean is built, so every injection point shares this one
		// client.
		Jedis jedis = jedisConnectionFactory.getShardInfo().createResource();
		return jedis;
	}
}
