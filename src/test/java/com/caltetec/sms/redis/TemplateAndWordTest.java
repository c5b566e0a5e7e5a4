/*
 * Checks template matching, audit sizing and sensitive-word lookup through TemplateService,
 * UserService and UserSensitiveWordService. Templates are stored per account as a numbered map,
 * and an @ in a template stands for variable text in the message.
 */
package com.caltetec.sms.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltetec.sms.redis.service.TemplateService;
import com.caltetec.sms.redis.service.UserSensitiveWordService;
import com.caltetec.sms.redis.service.UserService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class TemplateAndWordTest extends RedisTest {

	@Test
	public void accountTemplates() {
		TemplateService templates = context.getBean(TemplateService.class);
		templates.setAppTemplate("tst-tpl", map("1", "【ACME】您的验证码是@，5分钟内有效"));
		// The @ absorbs the code digits, so the filled message matches. An unrelated text fails,
		// and so does an account with no templates.
		assertTrue(templates.isInAppTemplate("tst-tpl", "【ACME】您的验证码是1234，5分钟内有效"));
		assertFalse(templates.isInAppTemplate("tst-tpl", "【ACME】您的订单已发货"));
		assertFalse(templates.isInAppTemplate("tst-none", "【ACME】您的验证码是1234，5分钟内有效"));

		// With no SP info set, the audit size is 1 and template audit is on. Setting spAuditNumber
		// to 5 and isTemplateSend to 0 changes these to 5 and off.
		assertEquals(1, templates.getAuditSize("tst-tpl"));
		assertTrue(templates.isAuditTemplate("tst-tpl"));
		context.getBean(UserService.class).setSpInfo("tst-tpl", map("spAuditNumber", "5", "isTemplateSend", "0"));
		assertEquals(5, templates.getAuditSize("tst-tpl"));
		assertFalse(templates.isAuditTemplate("tst-tpl"));
	}

	@Test
	public void oneAtStandsForUpToTwentyCharacters() {
		TemplateService templates = context.getBean(TemplateService.class);
		templates.setAppTemplate("tst-tpl", map("1", "【ACME】尊敬的@(会员)"));
		// The @ may match nothing or up to 20 characters, but not 21.
		assertTrue(templates.isInAppTemplate("tst-tpl", "【ACME】尊敬的(会员)"));
		assertTrue(templates.isInAppTemplate("tst-tpl", "【ACME】尊敬的12345678901234567890(会员)"));
		assertFalse(templates.isInAppTemplate("tst-tpl", "【ACME】尊敬的123456789012345678901(会员)"));
	}

	@Test
	public void signatureHandling() {
		TemplateService templates = context.getBean(TemplateService.class);
		// A template that starts with a signature needs the same signature in the message, so a
		// missing or different signature fails.
		templates.setAppTemplate("tst-signed", map("1", "【ACME】您好@"));
		assertTrue(templates.isInAppTemplate("tst-signed", "【ACME】您好张三"));
		assertFalse(templates.isInAppTemplate("tst-signed", "您好张三"));
		assertFalse(templates.isInAppTemplate("tst-signed", "【OTHER】您好张三"));

		// An unsigned template still matches when the message carries a signature, whether it sits
		// at the start or at the end.
		templates.setAppTemplate("tst-plain", map("1", "您好@"));
		assertTrue(templates.isInAppTemplate("tst-plain", "您好张三"));
		assertTrue(templates.isInAppTemplate("tst-plain", "【ACME】您好张三"));
		assertTrue(templates.isInAppTemplate("tst-plain", "您好张三【ACME】"));
	}

	@Test
	public void sensitiveWords() {
		UserSensitiveWordService words = context.getBean(UserSensitiveWordService.class);
		// Seeds the raw set that the service reads for account tst-sw. The contained word is
		// returned; null is returned when the text has none or the account has no set.
		redis.opsForSet().add("SMS.USER-tst-sw-SENSITIVEWORDS", "赌博");
		assertEquals("赌博", words.hasUserSensitivewords("tst-sw", "网上赌博平台"));
		assertNull(words.hasUserSensitivewords("tst-sw", "正常短信"));
		assertNull(words.hasUserSensitivewords("tst-nobody", "网上赌博平台"));

		redis.opsForSet().add("SMS.CHANNEL-tst-ch-SENSITIVEWORDS", "发票", "代开");
		assertEquals(new HashSet<>(Arrays.asList("发票", "代开")), words.getChannelSensitivewords("tst-ch"));
		// haveWords returns the set's word found in the text, and null for an empty set.
		assertEquals("代开", UserSensitiveWordService.haveWords(words.getChannelSensitivewords("tst-ch"), "可代开证明"));
		assertNull(UserSensitiveWordService.haveWords(Collections.emptySet(), "可代开证明"));
	}
}
