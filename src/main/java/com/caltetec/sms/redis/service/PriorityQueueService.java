/*
 * Keeps SubmitRequest objects as JSON in five Redis lists per channel, keyed by
 * CHANNEL_SEND_QUEUE_KEY with the channel id and a priority from 1 to 5. Pushes go to the list
 * heads, and BRPOP drains the tails with priority 5 checked first. The peek, size and transfer
 * methods walk the keys from priority 1 upward. Each Jedis connection comes from the factory and
 * is closed in finally, except the caller-supplied one in brpop. Errors are printed and turned
 * into -1, null or partial results.
 */
package com.caltetec.sms.redis.service;

import com.alibaba.fastjson.JSON;
import com.caltetec.sms.redis.RedisConnection;
import com.caltetec.sms.redis.RedisKeyDefine;
import com.caltetec.sms.redis.message.SubmitRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.jedis.JedisConnection;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

@Component
public class PriorityQueueService {

	private static final Logger log = LoggerFactory.getLogger(PriorityQueueService.class);

	/**
	 * Number of priority levels. Pushes map 0 to 1 and any value above 5 to 5, and every key loop
	 * covers priorities 1 to 5.
	 */
	private final int prioritySize = 5;

	@Autowired
	private JedisConnectionFactory jedisConnectionFactory;

	@Autowired
	private RedisTemplate<String, String> redis;

	/**
	 * Makes one LPUSH of the whole serialized batch to a single priority list. Returns the
	 * resulting list length, or -1 on any exception.
	 */
	public long leftPushAll(List<SubmitRequest> list, int priority, int channelId) {
		if (priority == 0) {
			priority = 1;
		}
		if (priority > prioritySize) {
			priority = prioritySize;
		}
		try {
			List<String> jsonList = list.stream().map(submitRequest -> {
				return JSON.toJSONString(submitRequest);
			}).collect(Collectors.toList());
			String key = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, channelId, priority);
			return redis.opsForList().leftPushAll(key, jsonList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1L;
	}

	/**
	 * Pushes entries one by one on one connection. Each entry whose LPUSH reports a positive
	 * length is removed from the caller's list, so a complete run empties that list and returns
	 * the final queue length.
	 */
	public long lpush(List<SubmitRequest> list, int priority, int channelId) {
		if (priority == 0) {
			priority = 1;
		}
		if (priority > prioritySize) {
			priority = prioritySize;
		}
		Jedis jedis = null;
		JedisConnection jedisConnection = null;
		try {
			long index = 0;
			jedisConnection = jedisConnectionFactory.getConnection();
			jedis = jedisConnection.getNativeConnection();

			for (int i = 0; i < list.size(); i++) {
				SubmitRequest submitRequest = list.get(i);
				String json = JSON.toJSONString(submitRequest);

				String key = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, channelId, priority);
				index = jedis.lpush(key, json);
				if (index > 0) {
					list.remove(i);
				}
				// The entry at i was just removed, so stepping back makes the next pass read index
				// 0 again, which now holds the following entry.
				i--;
				log.info("短信消息存入Redis队列，队列当前：{}，{}，list size = {}", index, submitRequest, list.size());
			}

			return index;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jedisConnection != null) {
				jedisConnection.close();
			}
		}

		return -1L;
	}

	/**
	 * Clamps the priority on the request itself, so the change is visible to the caller. The
	 * channel id and priority for the key are both taken from the request.
	 */
	public long lpush(SubmitRequest submitRequest) {
		if (submitRequest.getPriority() == 0) {
			submitRequest.setPriority(1);
		}
		if (submitRequest.getPriority() > prioritySize) {
			submitRequest.setPriority(prioritySize);
		}
		Jedis jedis = null;
		JedisConnection jedisConnection = null;
		try {
			jedisConnection = jedisConnectionFactory.getConnection();
			jedis = jedisConnection.getNativeConnection();

			String json = JSON.toJSONString(submitRequest);

			String key = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, submitRequest.getChannelId(),
					submitRequest.getPriority());
			long index = jedis.lpush(key, json);
			log.info("短信消息存入Redis队列，队列当前：{}，{}", index, submitRequest);
			return index;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jedisConnection != null) {
				jedisConnection.close();
			}
		}
		return -1;
	}

	/**
	 * @param channelId
	 * @return 从Redis队列尾部获取短信，两秒内没有数据返回null。
	 */
	public SubmitRequest brpop(RedisConnection redisConnection, int channelId) {
		// Uses the caller's connection and leaves it open on success. The connection is closed
		// here only when an exception occurs.
		try {
			String[] keys = new String[prioritySize];
			for (int i = 0; i < prioritySize; i++) {
				// Serves priority 5 first. For example, channel 3 gives keys for (3,5), (3,4),
				// (3,3), (3,2) and (3,1), and BRPOP pops from the first non-empty list in that
				// order.
				keys[i] = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, channelId, prioritySize - i);
			}
			// Waits for up to 2 seconds. A reply is the key name followed by the value, so a null
			// or differently sized reply means nothing arrived.
			List<String> list = redisConnection.getJedisConnection().getNativeConnection().brpop(2, keys);
			if (list == null || list.size() != 2) {
				return null;
			}
			String json = list.get(1);
			SubmitRequest request = JSON.parseObject(json, SubmitRequest.class);
			return request;
		} catch (Exception e) {
			e.printStackTrace();
			// 出错时关闭此连接
			redisConnection.close();
		}
		return null;
	}

	/**
	 * @param channelId
	 * @return 从Redis队列尾部获取短信，两秒内没有数据返回null。
	 */
	public SubmitRequest brpop(int channelId) {
		// Opens a fresh connection for each call and closes it in finally. It uses the same key
		// order and timeout as the other brpop.
		Jedis jedis = null;
		JedisConnection jedisConnection = null;
		try {
			jedisConnection = jedisConnectionFactory.getConnection();
			jedis = jedisConnection.getNativeConnection();

			String[] keys = new String[prioritySize];
			for (int i = 0; i < prioritySize; i++) {
				keys[i] = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, channelId, prioritySize - i);
			}

			List<String> list = jedis.brpop(2, keys);

			if (list == null || list.size() != 2) {
				return null;
			}
			String json = list.get(1);
			SubmitRequest request = JSON.parseObject(json, SubmitRequest.class);

			return request;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jedisConnection != null) {
				jedisConnection.close();
			}
		}
		return null;
	}

	/**
	 * 按优先级1到5依次读取队列中最多size条数据，不从队列中删除
	 */
	public List<String> get(int channelId, int size) {
		// Peeks at the list heads, which hold the newest entries, in priority order 1 to 5. This
		// is the reverse of the order brpop serves.
		List<String> list = new ArrayList<>();
		Jedis jedis = null;
		JedisConnection jedisConnection = null;
		try {
			jedisConnection = jedisConnectionFactory.getConnection();
			jedis = jedisConnection.getNativeConnection();

			for (int i = 0; i < prioritySize; i++) {
				String key = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, channelId, i + 1);

				// For example, size 10 with 4 entries at priority 1 leaves a needCount of 6 for
				// priority 2. A size of 0 or less returns the empty list immediately.
				int needCount = size - list.size();
				if (needCount <= 0) {
					return list;
				}

				long length = jedis.llen(key);
				if (length > 0) {
					List<String> lt = jedis.lrange(key, 0, needCount - 1);
					list.addAll(lt);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jedisConnection != null) {
				jedisConnection.close();
			}
		}
		return list;
	}

	/**
	 * 按优先级1到5依次读取队列中最多size条短信，不从队列中删除
	 */
	public List<SubmitRequest> getSubmitRequestList(int channelId, int size) {
		List<String> list = get(channelId, size);
		return list.stream().map(str -> {
			return JSON.parseObject(str, SubmitRequest.class);
		}).collect(Collectors.toList());

	}

	/**
	 * Totals LLEN over the five lists. On an exception, the sum gathered so far is returned.
	 */
	public int getQueueSize(int channelId) {
		int size = 0;
		Jedis jedis = null;
		JedisConnection jedisConnection = null;
		try {
			jedisConnection = jedisConnectionFactory.getConnection();
			jedis = jedisConnection.getNativeConnection();

			for (int i = 0; i < prioritySize; i++) {
				String key = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, channelId, i + 1);
				long length = jedis.llen(key);
				size += length;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jedisConnection != null) {
				jedisConnection.close();
			}
		}
		return size;
	}

	/**
	 * @param srcChannelId
	 * @param destChannelId
	 * @param size
	 *            从srcChannelId的各优先级队列的头部转移最多size个数据到destChannelId的同优先级队列中。
	 * @return 转移的实际个数
	 */
	public int queueTransfer(int srcChannelId, int destChannelId, int size) {
		// Drains source priorities in order from 1 to 5, each into the same priority on the
		// destination, until size entries have moved. For example, size 3 with 2 entries at
		// priority 1 and 5 at priority 2 moves both entries from priority 1, then 1 from priority
		// 2.
		int popCount = 0;

		Jedis jedis = null;
		JedisConnection jedisConnection = null;
		try {
			jedisConnection = jedisConnectionFactory.getConnection();
			jedis = jedisConnection.getNativeConnection();

			for (int i = 0; i < prioritySize; i++) {
				String source = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, srcChannelId, i + 1);
				String destination = String.format(RedisKeyDefine.CHANNEL_SEND_QUEUE_KEY, destChannelId, i + 1);

				// Remaining quota for this priority, which shrinks as earlier priorities supply
				// entries.
				int need = size - popCount;
				for (int j = 0; j < need; j++) {
					// LPOP takes the newest entry and LPUSH puts it at the destination head, in one
					// script so an entry is never lost between the two. The moved block ends up in
					// reverse order there.
					String json = (String) jedis.eval(
							"local v = redis.call('lpop', KEYS[1]) if v then redis.call('lpush', KEYS[2], v) end return v",
							2, source, destination);
					// A null result means the source list is empty, so the loop moves on to the
					// next priority.
					if (json == null) {
						break;
					}
					// Counted after the move, so on an exception the return value counts the
					// entries already moved.
					popCount++;
				}
				// Skips the remaining priorities once the quota has been met.
				if (popCount >= size) {
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jedisConnection != null) {
				jedisConnection.close();
			}
		}

		return popCount;
	}

	/**
	 * Increments the SMS_PACKAGE_AUDIT counter by 1. Redis starts a missing key at 0.
	 */
	public void addSmsAudit() {
		redis.opsForValue().increment(RedisKeyDefine.SMS_PACKAGE_AUDIT, 1L);
	}

}
