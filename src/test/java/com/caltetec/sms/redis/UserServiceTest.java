/*
 * Covers UserService against live Redis: SP info and big-account hashes, login, audit flags,
 * balance and billing, send counters, white and black lists, corp-id routing and international
 * prices. Data is written through service setters or raw template keys under tst names. Keys
 * outside that pattern, such as the daily phone-count hash, the corp-id hash and the ignore-IP
 * key, are restored in finally blocks.
 */
package com.caltetec.sms.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltetec.sms.redis.domain.SpInfo;
import com.caltetec.sms.redis.domain.User;
import com.caltetec.sms.redis.service.UserService;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class UserServiceTest extends RedisTest {

	/**
	 * A stored password digest. The tests expect the plain password "secret" to log in against it,
	 * and the digest itself not to.
	 */
	private static final String SECRET_MD5 = "5EF50BDFAEBA5BE9DABDC9804099A663";

	private static UserService users() {
		return context.getBean(UserService.class);
	}

	@Test
	public void accountsAndLogin() {
		UserService users = users();
		users.setSpInfo("tst-sp", map("name", "tst-sp", "id", "7", "groupId", "3", "signature", "ACME", "receiveMode", "2",
				"reportUrl", "http://localhost/report", "replyUrl", "http://localhost/reply", "isAuditWord", "0"));
		// The big-account hash maps a signature field to SP account tst-sp, which findBySignature
		// follows. An unknown signature gives null.
		users.setBigAccount("tst-big", map("userId", "5", "company", "ACME Ltd", "password", "secret", "passwordMD5",
				SECRET_MD5, "ACME", "tst-sp"));

		SpInfo sp = users.getSpInfo("tst-sp");
		assertEquals("tst-sp", sp.getAccount());
		assertEquals(7, sp.getId());
		assertEquals(3, users.getSpGroupId("tst-sp"));
		assertEquals("tst-sp", users.findBySignature("tst-big", "ACME").getAccount());
		assertNull(users.findBySignature("tst-big", "OTHER"));
		User user = users.getUser("tst-big");
		assertEquals(5, user.getId());
		assertEquals("ACME Ltd", user.getCompanyName());
		assertEquals(SECRET_MD5, user.getPasswordMD5());
		// The password comes back as stored, and isBigAccount accepts it.
		assertEquals("secret", users.getBigAccountPassword("tst-big"));
		assertTrue(users.isBigAccount("tst-big", "secret"));
		assertEquals("http://localhost/report", users.getReportUrl("tst-sp"));
		assertEquals("http://localhost/reply", users.getReplyUrl("tst-sp"));
		// With receiveMode set to 2, isNeedReport is expected to be true. isAuditWord set to 0
		// turns word audit off.
		assertTrue(users.isNeedReport("tst-sp"));
		assertFalse(users.isAuditWord("tst-sp"));
	}

	@Test
	public void bigAccountLoginTakesPlainPasswordNotStoredMd5() {
		UserService users = users();
		users.setBigAccount("tst-big", map("passwordMD5", SECRET_MD5));
		// Passing the stored digest fails. Only the exact plain text succeeds, case-sensitively,
		// and an unknown account fails.
		assertFalse(users.isBigAccount("tst-big", SECRET_MD5));
		assertTrue(users.isBigAccount("tst-big", "secret"));
		assertFalse(users.isBigAccount("tst-big", "Secret"));
		assertFalse(users.isBigAccount("tst-nobody", "secret"));
	}

	@Test
	public void auditFlagsDefaultToOn() {
		UserService users = users();
		// With no SP info, all four audit checks are on. Each one turns off only when its own
		// field is 0.
		assertTrue(users.isAuditWord("tst-nobody"));
		assertTrue(users.isAuditBalckList("tst-nobody"));
		assertTrue(users.isAuditSensitiveWord("tst-nobody"));
		assertTrue(users.isAuditBomb("tst-nobody"));
		users.setSpInfo("tst-sp", map("isUseBlackList", "0", "is_men_sensitive", "0", "isValidaBome", "0"));
		assertFalse(users.isAuditBalckList("tst-sp"));
		assertFalse(users.isAuditSensitiveWord("tst-sp"));
		assertFalse(users.isAuditBomb("tst-sp"));
	}

	@Test
	public void balanceAndBilling() {
		UserService users = users();
		users.setSpInfo("tst-sp", map("chargeCount", "12", "deductionType", "2"));
		// With no balance yet, unsendCount adds 100 and returns 100. recharge then subtracts 30
		// and returns 70, the balance that getBalance reads back.
		assertEquals(100, users.unsendCount("tst-sp", 100));
		assertEquals(70, users.recharge("tst-sp", 30, 0));
		assertEquals(70, users.getBalance("tst-sp"));
		// addSendCount returns the running count, 5. The charge total and bill type read back the
		// SP fields as numbers.
		assertEquals(5, users.addSendCount("tst-sp", 5));
		assertEquals(12, users.getChargeTotal("tst-sp"));
		assertEquals(2, users.getBillType("tst-sp"));
	}

	@Test
	public void rechargeRefusesOverdraftForUserTypeZeroOnly() {
		UserService users = users();
		users.unsendCount("tst-sp", 10);
		// With a balance of 10, deducting 11 with third argument 0 is refused: it returns
		// Long.MAX_VALUE and the balance stays 10. With 1, the deduction goes through and the
		// balance becomes -1.
		assertEquals(Long.MAX_VALUE, users.recharge("tst-sp", 11, 0));
		assertEquals(10, users.getBalance("tst-sp"));
		assertEquals(-1, users.recharge("tst-sp", 11, 1));
		assertEquals(-1, users.getBalance("tst-sp"));
	}

	@Test
	public void sendCountersAndLimits() {
		UserService users = users();
		// The daily counter hash is keyed by today's ISO date, and its field is account-mobile.
		// The key lacks tst, so the field is removed in finally.
		String day = "SMS.PHONECOUNT-" + LocalDate.now();
		// The same mobile listed twice counts as 2.
		users.countSendTime(new String[] { "13800000001", "13800000001" }, "tst-sp");
		try {
			assertEquals(2, users.getDaySendCount(day, "tst-sp", "13800000001"));
		} finally {
			redis.opsForHash().delete(day, "tst-sp-13800000001");
		}
		users.countVerifyCodeTime(new String[] { "13800000002" }, "tst-sp");
		// countVerifyCodeTime feeds the per-minute counter: 1 for the counted mobile, 0 for one
		// never counted.
		assertEquals(1, users.getMinSendCount("tst-sp", "13800000002"));
		assertEquals(0, users.getMinSendCount("tst-sp", "13800000003"));
		assertTrue(users.canTestSend("tst-sp"));
		assertTrue(users.isBalanceRemind("tst-sp"));
		// Without a phoneCount field the limit is Integer.MAX_VALUE; once set to 50, it reads back
		// 50.
		assertEquals(Integer.MAX_VALUE, users.getUserPhoneCount("tst-sp"));
		users.setSpInfo("tst-sp", map("phoneCount", "50"));
		assertEquals(50, users.getUserPhoneCount("tst-sp"));
		// The channel request size comes from a plain string key and is 0 when the key is absent.
		assertEquals(0, users.getChannelRequestSize(9909));
		redis.opsForValue().set("SMS.QUEUE-CHNANEL-9909-SIZE", "12");
		assertEquals(12, users.getChannelRequestSize(9909));
	}

	@Test
	public void testSendAllowsThreeAndBalanceRemindsOnce() {
		UserService users = users();
		// Three test sends are allowed per account and the fourth is refused. The balance reminder
		// fires once, then returns false.
		assertTrue(users.canTestSend("tst-sp"));
		assertTrue(users.canTestSend("tst-sp"));
		assertTrue(users.canTestSend("tst-sp"));
		assertFalse(users.canTestSend("tst-sp"));
		assertTrue(users.isBalanceRemind("tst-sp"));
		assertFalse(users.isBalanceRemind("tst-sp"));
	}

	@Test
	public void whiteAndBlackLists() {
		UserService users = users();
		// Empty strings in the given set are dropped when the list is stored.
		users.setUserWhiteList("tst-sp", new HashSet<>(Arrays.asList("13800000001", "")));
		assertEquals(new HashSet<>(Arrays.asList("13800000001")), users.getUserWhiteList("tst-sp"));
		users.setUserBlackList("tst-sp", new HashSet<>(Arrays.asList("13800000002", "")));
		users.addUserBlackList("tst-sp", "13800000003");
		assertEquals(new HashSet<>(Arrays.asList("13800000002", "13800000003")), users.getUserBlackList("tst-sp"));
		redis.opsForSet().add("SMS.CHANNEL-tst-ch-BLACKLIST", "13800000004");
		assertEquals(new HashSet<>(Arrays.asList("13800000004")), users.getChannelBlackList("tst-ch"));
	}

	@Test
	public void routing() {
		UserService users = users();
		// Saves the shared ignore-IP value so that finally can restore it, or delete it if it was
		// absent.
		String ignoreIp = redis.opsForValue().get("SMS.CMPP-IGNORE-IP");
		try {
			users.setSpCorp("tst106", "tst-a");
			users.setSpCorp("tst10690", "tst-b");
			// Lookup uses the longest stored prefix: tst1069012 picks tst10690 over tst106,
			// tst1068 falls back to tst106, and tsu matches none and gives null.
			assertArrayEquals(new String[] { "tst10690", "tst-b" }, users.getUserAccountByCorpId("tst1069012"));
			assertArrayEquals(new String[] { "tst106", "tst-a" }, users.getUserAccountByCorpId("tst1068"));
			assertNull(users.getUserAccountByCorpId("tsu"));

			users.setExtend("tst-sp", map("ACME", "01"));
			assertEquals("01", users.getExtend("tst-sp", "ACME"));
			users.setBigAccount("tst-mobile", map("ACME", "tst-sp"));
			assertEquals("tst-sp", users.getSpAccount("tst-mobile", "ACME"));
			// Defaults with no SP info: channel 3000 and cut number -1.
			assertEquals(3000, users.getChannelId("tst-sp"));
			assertEquals(-1, users.getCorpIdCutNum("tst-sp"));
			users.setSpInfo("tst-sp", map("channelId", "9909", "joinNumber", "-1", "corpIdCutNum", "4", "isForward", "1",
					"oldSysAccount", "old", "oldSysPassword", "oldpw"));
			assertEquals(9909, users.getChannelId("tst-sp"));
			// A joinNumber of -1 reads back as null.
			assertNull(users.getJoinNumber("tst-sp"));
			assertEquals(4, users.getCorpIdCutNum("tst-sp"));
			assertEquals("1", users.getSpIsForward("tst-sp"));
			assertEquals("old", users.getSpOldSysAccount("tst-sp"));
			assertEquals("oldpw", users.getSpOldSysPassword("tst-sp"));
			assertTrue(users.isExistKey("SMS.USER-tst-sp"));
			redis.opsForValue().set("SMS.CMPP-IGNORE-IP", "127.0.0.2");
			assertEquals("127.0.0.2", users.getCmppIgnoreIp());
		} finally {
			// The corp-id hash is shared, so only the two test fields are removed.
			redis.opsForHash().delete("SMS.USER-CORPID", "tst106", "tst10690");
			if (ignoreIp == null) {
				redis.delete("SMS.CMPP-IGNORE-IP");
			} else {
				redis.opsForValue().set("SMS.CMPP-IGNORE-IP", ignoreIp);
			}
		}
	}

	@Test
	public void internationalPriceBills() {
		users().setInterPrice("tst-sp", map("44", "0.35", "1", "0.20"));
		assertEquals("0.35", users().getInterPrice("tst-sp", "44"));
		// Prices are looked up by key, and a key that was not stored gives null.
		assertNull(users().getInterPrice("tst-sp", "81"));
	}
}
