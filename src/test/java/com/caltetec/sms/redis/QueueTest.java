/*
 * Exercises the queue services for ordinary, international and voice channels, plus the
 * per-account report and deliver queues, using beans from the shared context. Tests push onto
 * channels in the 9900s, check sizes and pop order, and rely on RedisTest deleting those keys
 * after each test. The key helper rebuilds the per-channel, per-priority list name, so the raw
 * lists can be inspected alongside the service API.
 */
package com.caltetec.sms.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.caltetec.sms.redis.message.InterSubmitRequest;
import com.caltetec.sms.redis.message.RedisDeliverMessage;
import com.caltetec.sms.redis.message.RedisReportMessage;
import com.caltetec.sms.redis.message.SubmitRequest;
import com.caltetec.sms.redis.message.VoiceSubmitRequest;
import com.caltetec.sms.redis.service.InterPriorityQueueService;
import com.caltetec.sms.redis.service.PriorityQueueService;
import com.caltetec.sms.redis.service.RedisQueueService;
import com.caltetec.sms.redis.service.VoiceRedisQueueService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;

public class QueueTest extends RedisTest {

	private static SubmitRequest request(int channelId, int priority) {
		SubmitRequest request = new SubmitRequest();
		request.setChannelId(channelId);
		request.setPriority(priority);
		return request;
	}

	/**
	 * Returns a mutable ArrayList, because pushingAListEmptiesTheCallersList shows lpush clears
	 * the list it is given, and a fixed-size Arrays.asList view cannot be cleared.
	 */
	private static List<SubmitRequest> list(SubmitRequest... requests) {
		return new ArrayList<>(Arrays.asList(requests));
	}

	/**
	 * Wraps a new factory connection for the brpop overloads that take a caller-held connection.
	 * The caller closes it afterwards.
	 */
	private static RedisConnection connection() {
		return new RedisConnection(context.getBean(JedisConnectionFactory.class).getConnection());
	}

	/**
	 * Mirrors the service's list key layout; for example, key(9901, 5) gives
	 * SMS.QUEUE-CHNANEL-9901-PRIORITY-5.
	 */
	private static String key(int channelId, int priority) {
		return String.format("SMS.QUEUE-CHNANEL-%d-PRIORITY-%d", channelId, priority);
	}

	@Test
	public void smsChannelQueue() {
		PriorityQueueService queue = context.getBean(PriorityQueueService.class);
		// In these tests the returned numbers match the target priority list's length after the
		// push. Here the three pushes go to priorities 1, 3 and 4, so each returns 1.
		assertEquals(1, queue.lpush(request(9901, 1)));
		assertEquals(1, queue.lpush(list(request(9901, 3)), 3, 9901));
		assertEquals(1, queue.leftPushAll(list(request(9901, 4)), 4, 9901));
		// The queue size is summed over the channel's priority lists: 1 + 1 + 1 = 3.
		assertEquals(3, queue.getQueueSize(9901));

		// Pops take the highest priority first, so 4 comes out before 3 and the priority-1 item
		// remains.
		assertEquals(4, queue.brpop(9901).getPriority());
		RedisConnection connection = connection();
		assertEquals(3, queue.brpop(connection, 9901).getPriority());
		connection.close();
		// The list read does not remove the item, since the transfer below still finds exactly one
		// request to move.
		assertEquals(1, queue.getSubmitRequestList(9901, 10).get(0).getPriority());
		// Moves up to 10 requests from channel 9901 to 9902 and returns how many moved, here 1.
		assertEquals(1, queue.queueTransfer(9901, 9902, 10));
		assertEquals(1, queue.getQueueSize(9902));
		// The audit counter key matches neither cleanup pattern, so assertCounts checks the
		// increment and then restores the shared value.
		assertCounts("SMS.PACKAGE.AUDIT", queue::addSmsAudit);
	}

	@Test
	public void priorityIsClampedToOneToFive() {
		PriorityQueueService queue = context.getBean(PriorityQueueService.class);
		queue.lpush(request(9901, 0));
		queue.lpush(request(9901, 9));
		queue.leftPushAll(list(request(9901, 0)), 0, 9901);
		queue.lpush(list(request(9901, 7)), 7, 9901);
		// Priorities 0 and 9 pushed through lpush, and 0 and 7 pushed through the list forms, end
		// up as two entries on list 1 and two on list 5.
		assertEquals(2, redis.opsForList().size(key(9901, 1)).longValue());
		assertEquals(2, redis.opsForList().size(key(9901, 5)).longValue());
		// Index -1 is the oldest entry of a left-pushed list. Its stored JSON priority is the
		// clamped value: 1 here, 5 on the next line.
		assertEquals(1, JSON.parseObject(redis.opsForList().index(key(9901, 1), -1), SubmitRequest.class).getPriority());
		assertEquals(5, JSON.parseObject(redis.opsForList().index(key(9901, 5), -1), SubmitRequest.class).getPriority());
	}

	@Test
	public void popTakesHighestPriorityFirstAndGivesNullWhenEmpty() {
		PriorityQueueService queue = context.getBean(PriorityQueueService.class);
		queue.lpush(request(9901, 2));
		queue.lpush(request(9901, 5));
		queue.lpush(request(9901, 1));
		assertEquals(5, queue.brpop(9901).getPriority());
		assertEquals(2, queue.brpop(9901).getPriority());
		assertEquals(1, queue.brpop(9901).getPriority());
		// Once every priority list is empty, brpop comes back with null.
		assertNull(queue.brpop(9901));
	}

	@Test
	public void getPeeksWithoutRemoving() {
		PriorityQueueService queue = context.getBean(PriorityQueueService.class);
		queue.lpush(request(9901, 1));
		queue.lpush(request(9901, 2));
		queue.lpush(request(9901, 2));
		// get returns at most n requests: 2 of the 3 when n=2, and all 3 when n=10.
		assertEquals(2, queue.get(9901, 2).size());
		assertEquals(3, queue.get(9901, 10).size());
		// The size is still 3, which shows get only reads.
		assertEquals(3, queue.getQueueSize(9901));
	}

	@Test
	public void transferMovesAcrossPrioritiesAndCountsWhatMoved() {
		PriorityQueueService queue = context.getBean(PriorityQueueService.class);
		queue.leftPushAll(list(request(9901, 1), request(9901, 1)), 1, 9901);
		queue.leftPushAll(list(request(9901, 2), request(9901, 2), request(9901, 2)), 2, 9901);
		// With a limit of 4 and 5 queued, both priority-1 requests and two of the three priority-2
		// requests move. Each lands on the same priority list of channel 9902, leaving 1 behind.
		assertEquals(4, queue.queueTransfer(9901, 9902, 4));
		assertEquals(1, queue.getQueueSize(9901));
		assertEquals(2, redis.opsForList().size(key(9902, 1)).longValue());
		assertEquals(2, redis.opsForList().size(key(9902, 2)).longValue());
		// The second call moves the single remaining request and returns 1, even though the limit
		// is 4.
		assertEquals(1, queue.queueTransfer(9901, 9902, 4));
	}

	@Test
	public void pushingAListEmptiesTheCallersList() {
		List<SubmitRequest> requests = list(request(9901, 2), request(9901, 2), request(9901, 2));
		// Returns 3 and leaves the caller's list empty, so its contents cannot be read again
		// afterwards.
		assertEquals(3, context.getBean(PriorityQueueService.class).lpush(requests, 2, 9901));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void internationalChannelQueue() {
		InterPriorityQueueService queue = context.getBean(InterPriorityQueueService.class);
		InterSubmitRequest low = new InterSubmitRequest();
		low.setChannelId(9903);
		low.setPriority(0);
		InterSubmitRequest high = new InterSubmitRequest();
		high.setChannelId(9903);
		high.setPriority(5);
		// Priority 0 is clamped to 1, so low lands on the priority-1 list.
		assertEquals(1, queue.lpush(low));
		assertEquals(1, queue.lpush(new ArrayList<>(Arrays.asList(high)), 5, 9903));
		// This overload accepts a fixed-size Arrays.asList. It returns 2, the priority-1 list's
		// length once it holds both copies of low.
		assertEquals(2, queue.leftPushAll(Arrays.asList(low), 1, 9903));
		assertEquals(3, queue.getQueueSize(9903));
		assertEquals(3, queue.getSubmitRequestList(9903, 10).size());

		assertEquals(5, queue.brpop(9903).getPriority());
		RedisConnection connection = connection();
		// After the priority-5 request, the connection-taking brpop gets a priority-1 request,
		// leaving one queued.
		assertEquals(1, queue.brpop(connection, 9903).getPriority());
		connection.close();
		assertEquals(1, queue.getQueueSize(9903));
		// The same counter check, applied to the international audit counter.
		assertCounts("INTER.SMS.PACKAGE.AUDIT", queue::addInterSmsAudit);
	}

	@Test
	public void voiceChannelQueue() {
		VoiceRedisQueueService queue = context.getBean(VoiceRedisQueueService.class);
		VoiceSubmitRequest request = new VoiceSubmitRequest();
		request.setChannelId(9904);
		// The voice pushReport queues both entries for channel 9904 and returns 2. The single
		// lpush after it returns 3, the list's new length.
		assertEquals(2, queue.pushReport(9904, Arrays.asList(request, request)));
		assertEquals(3, queue.lpush(request));

		RedisConnection connection = connection();
		// Three pops on one held connection drain the list, and the fourth pop gives null.
		for (int i = 0; i < 3; i++) {
			assertEquals(9904, queue.brpop(connection, 9904).getChannelId());
		}
		assertNull(queue.brpop(connection, 9904));
		connection.close();
		// The same counter check, applied to the voice audit counter.
		assertCounts("VOICE.SMS.PACKAGE.AUDIT", queue::addVoiceSmsAudit);
	}

	@Test
	public void reportAndDeliverQueuesComeBackOldestFirst() {
		RedisQueueService queue = context.getBean(RedisQueueService.class);
		// A fixed millisecond instant, so the Date can be compared exactly after the JSON round
		// trip.
		Date time = new Date(1700000000000L);
		// Positional overload. The assertions below map its arguments as: account, join number,
		// mobile, package id, reason, result, SMS id, SP id, time, corp id, message ids.
		queue.pushReport("tst-acc", "1069", "13800000001", "p1", "DELIVRD", 2, "s1", 7, time, "c1", "m1");
		RedisReportMessage second = new RedisReportMessage();
		second.setAccount("tst-acc");
		second.setSmsId("s2");
		// The single-message overload takes the queue's account from the message itself.
		queue.pushReport(second);
		RedisReportMessage third = new RedisReportMessage();
		third.setSmsId("s3");
		// third has no account set yet still lands in tst-acc's queue via the account argument.
		// The return of 3 is that queue's length.
		assertEquals(3, queue.pushReport("tst-acc", Arrays.asList(third)));

		// Pops up to 10 entries, oldest first, and removes them; the empty second pop confirms the
		// removal.
		List<RedisReportMessage> reports = queue.popReport("tst-acc", 10);
		assertEquals(3, reports.size());
		RedisReportMessage first = reports.get(0);
		assertEquals("s1", first.getSmsId());
		assertEquals("13800000001", first.getMobile());
		assertEquals("p1", first.getPackageId());
		assertEquals("DELIVRD", first.getReason());
		assertEquals(2, first.getResult());
		assertEquals(7, first.getSpId());
		assertEquals(time, first.getTime());
		assertEquals("c1", first.getCorpId());
		assertEquals("1069", first.getSpJoinNumber());
		assertEquals("m1", first.getMessageIds());
		assertEquals("s2", reports.get(1).getSmsId());
		assertEquals("s3", reports.get(2).getSmsId());
		assertTrue(queue.popReport("tst-acc", 10).isEmpty());

		RedisDeliverMessage deliver = new RedisDeliverMessage();
		deliver.setAccount("tst-acc");
		queue.pushDeliver(deliver);
		// The list overload supplies the account, so an account-less message is queued under
		// tst-acc.
		queue.pushDeliver("tst-acc", Arrays.asList(new RedisDeliverMessage()));
		// A limit of 1 yields only the oldest message, the one with its account set. The next pop
		// returns the account-less one, whose account reads back as null.
		List<RedisDeliverMessage> delivers = queue.popDeliver("tst-acc", 1);
		assertEquals("tst-acc", delivers.get(0).getAccount());
		assertNull(queue.popDeliver("tst-acc", 5).get(0).getAccount());
	}
}
