/*
 * Drives FddUtils through one Spring context built from spring-004.xml. It covers customer
 * registration and verification pages, templates, contracts and signing, seal management, and the
 * digest checks on callbacks. Every error case goes through fails, which expects a WebException
 * with status 500 whose message contains a given text. The callback tests rebuild each expected
 * digest locally from the fdd.app_id and fdd.app_secret properties.
 */
package com.telvalia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telvalia.rs.mapper.WebException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class FddUtilsTest {

	private static ClassPathXmlApplicationContext context;
	private static FddUtils fdd;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("spring-004.xml");
		fdd = context.getBean(FddUtils.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	private static void fails(String message, Runnable call) {
		try {
			call.run();
			// fail throws an AssertionError, which the catch below does not take, so a call that
			// returns normally still fails the test.
			fail("应抛出 WebException");
		} catch (WebException e) {
			assertEquals(500, e.status);
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void registerAndVerify() {
		String person = fdd.register("个人", "open-person");
		String company = fdd.register("企业", "open-company");
		assertFalse(person.equals(company));
		// Registering the same open id again must return the same customer id, while different
		// open ids give different ids.
		assertEquals(person, fdd.register("个人", "open-person"));
		fails("未知用户类型", () -> fdd.register("游客", "open-x"));

		String url = fdd.personVerifyUrl(person, "http://n/notify", "http://r/return").getString("url");
		assertTrue(url, url.contains("customer_id=" + person) && url.contains("verified_way=0"));
		assertTrue(fdd.companyVerifyUrl(company, "n", "r").getString("url").contains("customer_id=" + company));
		fails("客户不存在", () -> fdd.personVerifyUrl("nobody", "n", "r"));
	}

	@Test
	public void templatesContractsAndSigning() throws Exception {
		String customer = fdd.register("企业", "open-sign");
		File pdf = File.createTempFile("template", ".pdf");
		pdf.deleteOnExit();
		// An empty temporary file is enough for the upload. The same path with .missing appended
		// does not exist and must be rejected.
		fdd.uploadTemplate("T1", pdf.getPath());
		fails("模板文件不存在", () -> fdd.uploadTemplate("T2", pdf.getPath() + ".missing"));
		assertTrue(fdd.lookTemplate("T1").contains("template_id=T1"));

		assertEquals("success", fdd.generateContract("购气合同", "C1", "T1", "{\"name\":\"张三\"}").getString("result"));
		fails("模板不存在", () -> fdd.generateContract("购气合同", "C2", "T9", "{}"));
		// Signing uses C1, the contract generated from T1 above, so these steps depend on that
		// order.
		JSONObject signed = fdd.keyExtSignAuto("TX1", "C1", customer, "购气合同", "甲方", "0", "0", "0", "http://n");
		assertTrue(signed.getString("download_url").contains("contract_id=C1"));
		fails("合同不存在", () -> fdd.keyExtSignAuto("TX2", "C9", customer, "t", "k", "0", "0", "0", "n"));
		assertTrue(fdd.keyExtSign("TX3", "C1", customer, "t", "甲方", "0", "0", "0", "10", "1", "r", "n").contains("read_time=10"));
		assertTrue(fdd.authAutoSign("TX4", "C1", customer, "r", "n").contains("auth_type=1"));
		assertTrue(fdd.cancelAutoSign(customer, "r", "n").contains("customer_id=" + customer));
		fdd.contractFilling("C1");
		fails("合同不存在", () -> fdd.contractFilling("C9"));

		// Deleting T1 last keeps the earlier steps valid. A second delete of the same id must
		// fail.
		fdd.deleteTemplate("T1");
		fails("模板不存在", () -> fdd.deleteTemplate("T1"));
	}

	@Test
	public void signatures() throws Exception {
		String customer = fdd.register("个人", "open-seal");
		File image = File.createTempFile("seal", ".png");
		image.deleteOnExit();
		String first = fdd.addSignature(customer, image.getPath()).getString("signature_id");
		String second = fdd.addSignature(customer, image.getPath()).getString("signature_id");
		// Making the second seal the default must clear the first. The query is expected to list
		// both in creation order, with is_default 0 and then 1.
		fdd.defaultSignature(customer, second);
		JSONArray all = fdd.querySignature(customer);
		assertEquals(2, all.length());
		assertEquals("0", all.getJSONObject(0).getString("is_default"));
		assertEquals("1", all.getJSONObject(1).getString("is_default"));

		fdd.removeSignature(customer, first);
		assertEquals(1, fdd.querySignature(customer).length());
		// Once it is removed, the first seal can be neither removed again nor made the default.
		fails("签章不存在", () -> fdd.removeSignature(customer, first));
		fails("签章不存在", () -> fdd.defaultSignature(customer, first));
		fails("客户或签章文件不存在", () -> fdd.addSignature("nobody", image.getPath()));
	}

	// 按文档步骤生成摘要：SHA1(secret+字段) -> SHA1(appId + MD5(timestamp) + 上一步) -> Base64，均转大写
	private static String digest(String fields, String timestamp) throws Exception {
		// Both hashes are uppercase hex, and the parts are joined with no separator. The SHA-1 hex
		// text, not the raw digest bytes, is what gets Base64-encoded.
		String first = hex("SHA-1", PropertiesUtils.getKeyValue("fdd.app_secret") + fields);
		String second = hex("SHA-1", PropertiesUtils.getKeyValue("fdd.app_id") + hex("MD5", timestamp) + first);
		return Base64.getEncoder().encodeToString(second.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(String algorithm, String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
			// %02X gives uppercase, unlike MyCommonTools.sha1Hex, and keeps the leading zero for
			// bytes below 16.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	@Test
	public void callbackDigests() throws Exception {
		JSONObject auth = new JSONObject().put("authenticationType", "1").put("certStatus", "1").put("customerId", "CU1")
				.put("serialNo", "S1").put("status", "2").put("statusDesc", "通过").put("timestamp", "20261210120000");
		// The fields string is authenticationType, certStatus, customerId, serialNo, status and
		// statusDesc joined in that order: 1, 1, CU1, S1, 2, 通过.
		auth.put("sign", digest("11CU1S12通过", "20261210120000"));
		assertTrue(fdd.checkAuthSign(auth));
		// put returns the same object, so the old sign is kept while status changes, and the check
		// must then fail.
		assertFalse(fdd.checkAuthSign(auth.put("status", "3")));

		JSONObject sign = new JSONObject().put("transaction_id", "TX1").put("timestamp", "20261210120000");
		// For the sign callback, transaction_id is the only field hashed; the timestamp enters
		// through its MD5.
		sign.put("msg_digest", digest("TX1", "20261210120000"));
		assertTrue(fdd.checkSignDigest(sign));
		// A timestamp one second later has a different MD5, so the old digest no longer matches.
		assertFalse(fdd.checkSignDigest(sign.put("timestamp", "20261210120001")));

		JSONObject cancel = new JSONObject().put("customer_id", "CU1").put("remark", "取消").put("status", "1")
				.put("update_time", "2026-12-10").put("timestamp", "20261210120000");
		// The fields are customer_id, remark, status and update_time, in that order.
		cancel.put("msg_digest", digest("CU1取消12026-12-10", "20261210120000"));
		assertTrue(fdd.checkCancelAutoDigest(cancel));
		assertFalse(fdd.checkCancelAutoDigest(cancel.put("customer_id", "CU2")));
	}
}
