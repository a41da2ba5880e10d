/*
 * Wraps three injected SDK clients (base, extra, verify) behind methods that each log their
 * inputs, fill one request object, make one client call and usually parse the reply. Most methods
 * turn a non-success reply into a WebException with status 500. Four methods return the client's
 * string unparsed: keyExtSign, cancelAutoSign, authAutoSign and lookTemplate. Success is read from
 * the "result" field for contract filling, keyword auto-signing, contract generation and template
 * upload, and from the "msg" field for the signature, verification-page, registration and
 * template-delete calls. The last three methods rebuild a callback digest from config.properties
 * values and the callback fields, then compare it with the digest the callback carries. The only
 * state is the three clients, so calls need no particular order.
 */
package com.telvalia.plugin;

import com.af.plugins.Base64Utils;
import com.af.plugins.CommonTools;
import com.af.plugins.JsonTools;
import com.telvalia.rs.LogService;
import com.telvalia.rs.mapper.WebException;
import com.fadada.sdk.base.client.FddBaseClient;
import com.fadada.sdk.base.model.req.AddSignatureParams;
import com.fadada.sdk.base.model.req.BeforeAuthSignParams;
import com.fadada.sdk.base.model.req.ContractFillingParams;
import com.fadada.sdk.base.model.req.ExtSignAutoParams;
import com.fadada.sdk.base.model.req.ExtSignParams;
import com.fadada.sdk.base.model.req.GenerateContractParams;
import com.fadada.sdk.base.model.req.RegisterAccountParams;
import com.fadada.sdk.base.model.req.UploadTemplateParams;
import com.fadada.sdk.extra.client.FddExtraClient;
import com.fadada.sdk.extra.model.req.DefaultSignatureParams;
import com.fadada.sdk.extra.model.req.QuerySignatureParams;
import com.fadada.sdk.extra.model.req.RemoveSignatureParams;
import com.fadada.sdk.extra.model.req.TemplateDeleteParams;
import com.fadada.sdk.extra.model.req.ViewTemplateParams;
import com.fadada.sdk.verify.client.FddVerifyClient;
import com.fadada.sdk.verify.model.req.CancelExtsignAutoPageParams;
import com.fadada.sdk.verify.model.req.CompanyVerifyUrlParams;
import com.fadada.sdk.verify.model.req.PersonVerifyUrlParams;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 法大大工具类
 */
@Component
public class FddUtils {

	static Logger log = Logger.getLogger(LogService.class);

	/**
	 * The clients are injected by Spring, so this class must come from the container. An instance
	 * made with new has null clients, and every call then fails with NullPointerException.
	 */
	@Autowired
	private FddBaseClient baseClient;

	@Autowired
	private FddExtraClient extraClient;

	@Autowired
	private FddVerifyClient verifyClient;

	/**
	 * 合同归档
	 * 
	 * @param contractNum
	 *            合同编号
	 */
	public void contractFilling(String contractNum) {
		log.info("进行合同归档，合同编号：" + contractNum);
		ContractFillingParams params = new ContractFillingParams();
		params.setContractId(contractNum);
		String result = baseClient.invokeContractFilling(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		// Only "result" decides success here, and the "msg" text becomes the WebException message.
		// With org.json, getString throws JSONException when "msg" is absent, so a failure reply
		// without it raises that instead of a WebException.
		if (!"success".equals(json.getString("result"))) {
			log.error("合同归档失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
	}

	/**
	 * 关键字自动签
	 * 
	 * @param transactionId
	 *            交易号
	 * @param contractNum
	 *            合同编号
	 * @param customerId
	 *            客户编号
	 * @param docTitle
	 *            文档标题
	 * @param signKeyword
	 *            关键字
	 * @param keywordStrategy
	 *            关键字签章策略
	 * @param keyx
	 *            关键字偏移x
	 * @param keyy
	 *            关键字偏移y
	 * @param notifyUrl
	 *            异步回调
	 * @return
	 */
	public JSONObject keyExtSignAuto(String transactionId, String contractNum, String customerId, String docTitle,
			String signKeyword, String keywordStrategy, String keyx, String keyy, String notifyUrl) {
		log.info("进入关键字自动签");
		log.info("交易号：" + transactionId);
		log.info("合同编号：" + contractNum);
		log.info("客户编号：" + customerId);
		log.info("文档标题：" + docTitle);
		log.info("关键字：" + signKeyword);
		log.info("关键字签章策略：" + keywordStrategy);
		log.info("关键字偏移量，x：" + keyx + "，y：" + keyy);
		log.info("异步回调：" + notifyUrl);
		ExtSignAutoParams params = new ExtSignAutoParams();
		// Every argument is copied into the request as given; nothing here checks for null or
		// blank values.
		params.setTransactionId(transactionId);// 交易号
		params.setContractId(contractNum);// 合同编号
		params.setCustomerId(customerId);// 客户编号
		params.setDocTitle(docTitle);// 文档标题

		// 定位类型：关键字定位
		params.setPositionType("0");
		params.setSignKeyword(signKeyword);// 关键字
		params.setKeywordStrategy(keywordStrategy);// 关键字签章策略
		params.setKeyx(keyx);// 关键字偏移x
		params.setKeyy(keyy);// 关键字偏移y

		// 异步回调
		params.setNotifyUrl(notifyUrl);

		String result = baseClient.invokeExtSignAuto(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		// The same "result" check and failure path as contractFilling apply here.
		if (!"success".equals(json.getString("result"))) {
			log.error("获取地址失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
		// The whole parsed reply is returned, not a nested data field, so callers read whatever
		// fields they need from it.
		return json;
	}

	/**
	 * 关键字手动签
	 * 
	 * @param transactionId
	 *            交易号
	 * @param contractNum
	 *            合同编号
	 * @param customerId
	 *            客户编号
	 * @param docTitle
	 *            文档标题
	 * @param signKeyword
	 *            关键字
	 * @param keywordStrategy
	 *            关键字签章策略
	 * @param keyx
	 *            关键字偏移x
	 * @param keyy
	 *            关键字偏移y
	 * @param readTime
	 *            必读时间
	 * @param signType
	 *            签章类型
	 * @param returnUrl
	 *            同步回调
	 * @param notifyUrl
	 *            异步回调
	 * @return
	 */
	public String keyExtSign(String transactionId, String contractNum, String customerId, String docTitle,
			String signKeyword, String keywordStrategy, String keyx, String keyy, String readTime, String signType,
			String returnUrl, String notifyUrl) {
		log.info("进入关键字手动签");
		log.info("交易号：" + transactionId);
		log.info("合同编号：" + contractNum);
		log.info("客户编号：" + customerId);
		log.info("文档标题：" + docTitle);
		log.info("关键字：" + signKeyword);
		log.info("关键字签章策略：" + keywordStrategy);
		log.info("关键字偏移量，x：" + keyx + "，y：" + keyy);
		log.info("必读时间：" + readTime);
		log.info("签章类型：" + signType);
		log.info("同步回调：" + returnUrl);
		log.info("异步回调：" + notifyUrl);
		ExtSignParams params = new ExtSignParams();
		params.setTransactionId(transactionId);// 交易号
		params.setContractId(contractNum);// 合同编号
		params.setCustomerId(customerId);// 客户编号
		params.setDocTitle(docTitle);// 文档标题

		// 定位类型：关键字定位
		params.setPositionType("0");
		params.setSignKeyword(signKeyword);// 关键字
		params.setKeywordStrategy(keywordStrategy);// 关键字签章策略
		params.setKeyx(keyx);// 关键字偏移x
		params.setKeyy(keyy);// 关键字偏移y

		// Unlike the automatic variant, this request also carries the mobile sign type, a required
		// reading time and both a synchronous and an asynchronous callback.
		params.setMobileSignType(signType);// 签章类型
		params.setWritingTrack("1");// 需要手写轨迹

		// 回调跳转
		params.setReturnUrl(returnUrl);// 同步回调
		params.setNotifyUrl(notifyUrl);// 异步回调

		params.setReadTime(readTime);// 合同必读时间
		// The reply is passed back as it came, without parsing or a success check. An error reply
		// therefore reaches the caller as an ordinary string.
		String result = baseClient.invokeExtSign(params);
		log.info("签署地址：" + result);
		return result;
	}

	/**
	 * 取消自动签授权获取地址
	 * 
	 * @param customerId
	 *            客户编号
	 * @param returnUrl
	 *            同步回调
	 * @param notifyUrl
	 *            异步回调
	 * @return
	 */
	public String cancelAutoSign(String customerId, String returnUrl, String notifyUrl) {
		log.info("获取取消自动签授权地址");
		log.info("客户编号：" + customerId);
		log.info("异步回调地址：" + notifyUrl);
		log.info("同步通知url：" + returnUrl);
		CancelExtsignAutoPageParams params = new CancelExtsignAutoPageParams();
		params.setCustomerId(customerId);// 客户编号
		params.setNotifyUrl(notifyUrl);
		params.setReturnUrl(returnUrl);
		// As with keyExtSign, the client's reply is returned unparsed, with no success check.
		String result = verifyClient.invokeCancelExtsignAutoPage(params);
		log.info("取消地址：" + result);
		return result;
	}

	/**
	 * 授权自动签获取地址
	 * 
	 * @param transactionId
	 *            交易号
	 * @param customerId
	 *            客户编号
	 * @param returnUrl
	 *            同步回调
	 * @param notifyUrl
	 *            异步回调
	 * @return
	 */
	public String authAutoSign(String transactionId, String contractNum, String customerId, String returnUrl,
			String notifyUrl) {
		log.info("获取自动签授权地址");
		log.info("交易号：" + transactionId);
		log.info("合同编号：" + contractNum);
		log.info("客户编号：" + customerId);
		log.info("异步回调地址：" + notifyUrl);
		log.info("同步通知url：" + returnUrl);
		BeforeAuthSignParams params = new BeforeAuthSignParams();
		params.setTransactionId(transactionId);// 交易号
		params.setContractId(contractNum);// 合同编号
		// The auth type is fixed for every caller; only the transaction, contract, customer and
		// callback values vary.
		params.setAuthType("1");// 授权类型

		// 客户编号
		params.setCustomerId(customerId);

		// 异步回调
		params.setNotifyUrl(notifyUrl);

		// 同步回调
		params.setReturnUrl(returnUrl);
		// The reply is returned unparsed, so the caller must tell an address from an error reply
		// itself.
		String result = baseClient.invokeBeforeAuthSign(params);
		log.info("授权地址：" + result);
		return result;
	}

	/**
	 * 设置默认印章
	 * 
	 * @param customerId
	 *            客户编号
	 * @param signatureId
	 *            印章编号
	 */
	public void defaultSignature(String customerId, String signatureId) {
		log.info("设置默认签章，客户编号：" + customerId + "，签章编号：" + signatureId);
		DefaultSignatureParams params = new DefaultSignatureParams();
		params.setCustomerId(customerId);// 客户编号
		params.setSignatureId(signatureId);// 印章编号
		String result = extraClient.invokeDefaultSignature(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		// Success is read from "msg" rather than "result", so the reply must carry "msg" equal to
		// "success".
		if (!"success".equals(json.getString("msg"))) {
			log.error("设置默认签章失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
	}

	/**
	 * 删除印章
	 * 
	 * @param customerId
	 *            客户编号
	 * @param signatureId
	 *            印章编号
	 */
	public void removeSignature(String customerId, String signatureId) {
		log.info("删除签章，客户编号：" + customerId + "，签章编号：" + signatureId);
		RemoveSignatureParams params = new RemoveSignatureParams();
		params.setCustomerId(customerId);// 客户编号
		params.setSignatureId(signatureId);// 印章编号
		String result = extraClient.invokeRemoveSignature(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		if (!"success".equals(json.getString("msg"))) {
			log.error("删除签章失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
	}

	/**
	 * 添加签章
	 * 
	 * @param customerId
	 *            用户编号
	 * @param filePath
	 *            文件路径
	 * @return
	 */
	public JSONObject addSignature(String customerId, String filePath) {
		log.info("添加签章，客户编号：" + customerId + "，文件路径：" + filePath);
		AddSignatureParams params = new AddSignatureParams();
		params.setCustomerId(customerId);// 客户编号
		// The path is wrapped in a File without any existence check; how a missing file is handled
		// depends on the client call.
		params.setFile(new File(filePath));
		String result = baseClient.invokeAddSignature(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		if (!"success".equals(json.getString("msg"))) {
			log.error("添加签章失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
		// Only the "data" object is returned. getJSONObject throws JSONException if "data" is
		// missing or is not an object.
		return json.getJSONObject("data");
	}

	/**
	 * 查询签章
	 * 
	 * @param customerId
	 *            用户编号
	 * @return
	 */
	public JSONArray querySignature(String customerId) {
		log.info("获取签章，客户编号：" + customerId);
		QuerySignatureParams params = new QuerySignatureParams();
		params.setCustomerId(customerId);// 客户编号
		String result = extraClient.invokeQuerySignature(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		if (!"success".equals(json.getString("msg"))) {
			log.error("获取签章失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
		// Only the "data" array is returned. An absent or non-array "data" throws JSONException,
		// so a customer with no signatures must come back as [] to be returned.
		return json.getJSONArray("data");
	}

	/**
	 * 获取企业实名认证地址
	 * 
	 * @param customerId
	 *            客户编号
	 * @param notifyUrl
	 *            异步回调
	 * @param returnUrl
	 *            同步回调
	 * @return
	 */
	public JSONObject companyVerifyUrl(String customerId, String notifyUrl, String returnUrl) {
		log.info("获取企业实名认证地址");
		log.info("客户编号：" + customerId);
		log.info("异步回调地址：" + notifyUrl);
		log.info("同步通知url：" + returnUrl);
		CompanyVerifyUrlParams params = new CompanyVerifyUrlParams();
		params.setCustomerId(customerId);
		// The page and certificate flags are fixed at "1" for every caller; only the customer id
		// and the two callback URLs vary.
		params.setPageModify("1");
		params.setNotifyUrl(notifyUrl);
		params.setReturnUrl(returnUrl);
		params.setCertFlag("1");
		String result = verifyClient.invokeCompanyVerifyUrl(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		if (!"success".equals(json.getString("msg"))) {
			log.error("获取地址失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
		return json.getJSONObject("data");
	}

	/**
	 * 获取个人实名认证地址
	 * 
	 * @param customerId
	 *            客户编号
	 * @param notifyUrl
	 *            异步回调
	 * @param returnUrl
	 *            同步回调
	 * @return
	 */
	public JSONObject personVerifyUrl(String customerId, String notifyUrl, String returnUrl) {
		log.info("获取个人实名认证地址");
		log.info("客户编号：" + customerId);
		log.info("异步回调地址：" + notifyUrl);
		log.info("同步通知url：" + returnUrl);
		PersonVerifyUrlParams params = new PersonVerifyUrlParams();
		params.setCustomerId(customerId);
		// The verification way is fixed at "0", and the page and certificate flags at "1", as in
		// the company variant.
		params.setVerifiedWay("0");
		params.setPageModify("1");
		params.setNotifyUrl(notifyUrl);
		params.setReturnUrl(returnUrl);
		params.setCertFlag("1");
		String result = verifyClient.invokePersonVerifyUrl(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		if (!"success".equals(json.getString("msg"))) {
			log.error("获取地址失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
		return json.getJSONObject("data");
	}

	/**
	 * 注册账号
	 * 
	 * @param type
	 *            账号类型（个人、企业）
	 * @param openID
	 *            关联唯一标识
	 * @return
	 */
	public String register(String type, String openID) {
		log.info("进入注册账号");
		log.info("账号类型：" + type);
		log.info("唯一标识：" + openID);
		// A String switch calls hashCode on type, so a null type throws NullPointerException. Only
		// the two exact labels pass: "个人" becomes "1" and "企业" becomes "2". Anything else,
		// including a label with surrounding spaces, ends in a WebException before any client
		// call.
		switch (type) {
		case "个人":
			type = "1";
			break; // 个人
		case "企业":
			type = "2";
			break; // 企业
		default:
			throw new WebException(500, "未知用户类型");
		}
		RegisterAccountParams params = new RegisterAccountParams();
		params.setAccountType(type);// 账号类型 1.个人；2.企业
		params.setOpenId(openID);// 业务系统用户编号
		String result = baseClient.invokeRegisterAccount(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		if (!"success".equals(json.getString("msg"))) {
			log.error("注册失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
		// The "data" field is returned as a string, and getString throws JSONException when it is
		// missing.
		return json.getString("data");
	}

	/**
	 * 合同生成
	 * 
	 * @param docTitle
	 *            合同标题
	 * @param contractNum
	 *            合同编号
	 * @param templateId
	 *            模板编号
	 * @param parameterMap
	 *            自定义参数集合
	 * @return
	 */
	public JSONObject generateContract(String docTitle, String contractNum, String templateId, String parameterMap) {
		log.info("开始生成合同！！！");
		log.info("合同标题：" + docTitle);
		log.info("合同编号：" + contractNum);
		log.info("模板编号：" + templateId);
		log.info("表单内容：" + parameterMap);
		GenerateContractParams params = new GenerateContractParams();// 初始化参数
		params.setDocTitle(docTitle);
		params.setContractId(contractNum);
		params.setTemplateId(templateId);
		// parameterMap is passed through as one string, so the caller must already have serialised
		// the fill-in values into it.
		params.setParameterMap(parameterMap);
		String result = baseClient.invokeGenerateContract(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		if (!"success".equals(json.getString("result"))) {
			log.error("合同生成失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
		return json;
	}

	/**
	 * 删除模板
	 * 
	 * @param templateId
	 *            模板编号
	 */
	public void deleteTemplate(String templateId) {
		log.info("删除模板，模板编号：" + templateId);
		TemplateDeleteParams params = new TemplateDeleteParams();
		params.setTemplateId(templateId);
		// Success is judged by "msg" here, unlike uploadTemplate, which checks "result".
		String result = extraClient.invokeTemplateDelete(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		if (!"success".equals(json.getString("msg"))) {
			log.error("模板上传失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
	}

	/**
	 * 查看模板在线地址
	 * 
	 * @param templateId
	 *            模板编号
	 */
	public String lookTemplate(String templateId) {
		log.info("获取模板在线地址，模板编号：" + templateId);
		ViewTemplateParams params = new ViewTemplateParams();
		params.setTemplateId(templateId);
		// The reply is returned unlogged and unparsed, so an error reply comes back looking like
		// an address.
		String result = extraClient.invokeViewTemplate(params);
		return result;
	}

	/**
	 * 上传模板
	 * 
	 * @param templateId
	 *            模板编号
	 * @param filePath
	 *            模板路径
	 */
	public void uploadTemplate(String templateId, String filePath) {
		log.info("合同模板开始上传");
		log.info("模板编号：" + templateId);
		log.info("模板地址：" + filePath);
		UploadTemplateParams params = new UploadTemplateParams();
		params.setTemplateId(templateId);
		params.setFile(new File(filePath));
		// Success is judged by "result", with the same failure path as contractFilling.
		String result = baseClient.invokeUploadTemplate(params);
		log.info("返回内容：" + result);
		JSONObject json = JsonTools.convertToJson(result);
		if (!"success".equals(json.getString("result"))) {
			log.error("模板上传失败：" + json.getString("msg"));
			throw new WebException(500, json.getString("msg"));
		}
	}

	/**
	 * 授权自动签验签
	 * 
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public boolean checkAuthSign(JSONObject data) throws IOException {

		// The first round concatenates the app secret, then authenticationType, certStatus,
		// customerId, serialNo, status and statusDesc; reordering them changes the hash. Each
		// getKeyValue call reloads config.properties. Each getString throws JSONException for a
		// missing key, so an incomplete callback raises instead of returning false.
		String ciphertext = PropertiesUtils.getKeyValue("fdd.app_secret") + data.getString("authenticationType")
				+ data.getString("certStatus") + data.getString("customerId") + data.getString("serialNo")
				+ data.getString("status") + data.getString("statusDesc");
		// 按照 SHA1
		ciphertext = MyCommonTools.sha1Hex(ciphertext).toUpperCase(); // sha-1编码

		// 第二次加密
		// 按照自己的APP_ID+MD5(timeStamp)+第一次加密后获得的字符串进行SHA1加密获得结果转为大写
		ciphertext = PropertiesUtils.getKeyValue("fdd.app_id")
				+ CommonTools.md5(data.getString("timestamp")).toUpperCase() + ciphertext; // 第二次加密的字符串
		// The second round hashes the app id, then the upper-case MD5 of the timestamp, then the
		// upper-case first-round digest. Upper-casing is needed in both rounds because the case of
		// the hex text changes what is hashed.
		ciphertext = MyCommonTools.sha1Hex(ciphertext).toUpperCase(); // sha-1编码
		// The upper-case hex text is Base64-encoded as text, not as raw digest bytes. A
		// 40-character hex string gives a 56-character Base64 value. The default charset in
		// getBytes does not matter for ASCII hex.
		ciphertext = Base64Utils.encode(ciphertext.getBytes());
		String sign = data.getString("sign");
		// This is a plain String.equals comparison, so any difference, including letter case or
		// padding, returns false.
		if (ciphertext.equals(sign)) {
			return true;
		}
		return false;
	}

	/**
	 * 签署验签
	 * 
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public boolean checkSignDigest(JSONObject data) throws IOException {

		// Only transaction_id follows the secret in the first round. The snake_case keys here
		// differ from the camelCase keys in checkAuthSign and must match what this callback sends.
		String ciphertext = PropertiesUtils.getKeyValue("fdd.app_secret") + data.getString("transaction_id");
		// 按照 SHA1
		ciphertext = MyCommonTools.sha1Hex(ciphertext).toUpperCase(); // sha-1编码

		// 第二次加密
		// 按照自己的APP_ID+MD5(timeStamp)+第一次加密后获得的字符串进行SHA1加密获得结果转为大写
		ciphertext = PropertiesUtils.getKeyValue("fdd.app_id")
				+ CommonTools.md5(data.getString("timestamp")).toUpperCase() + ciphertext; // 第二次加密的字符串
		// The second round and the Base64 step are the same as in checkAuthSign, and the result is
		// compared with msg_digest.
		ciphertext = MyCommonTools.sha1Hex(ciphertext).toUpperCase(); // sha-1编码 
		ciphertext = Base64Utils.encode(ciphertext.getBytes());
		String msg_digest = data.getString("msg_digest");

		if (ciphertext.equals(msg_digest)) {
			return true;
		}
		return false;
	}

	/**
	 * 取消授权验签
	 * 
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public boolean checkCancelAutoDigest(JSONObject data) throws IOException {

		// The first round concatenates the app secret, then customer_id, remark, status and
		// update_time, in that order. A missing key throws JSONException rather than returning
		// false.
		String ciphertext = PropertiesUtils.getKeyValue("fdd.app_secret") + data.getString("customer_id")
				+ data.getString("remark") + data.getString("status") + data.getString("update_time");
		// 按照 SHA1
		ciphertext = MyCommonTools.sha1Hex(ciphertext).toUpperCase(); // sha-1编码

		// 第二次加密
		// 按照自己的APP_ID+MD5(timeStamp)+第一次加密后获得的字符串进行SHA1加密获得结果转为大写
		ciphertext = PropertiesUtils.getKeyValue("fdd.app_id")
				+ CommonTools.md5(data.getString("timestamp")).toUpperCase() + ciphertext; // 第二次加密的字符串
		// The same second round and Base64 step are used, and the result is compared with
		// msg_digest.
		ciphertext = MyCommonTools.sha1Hex(ciphertext).toUpperCase(); // sha-1编码 
		ciphertext = Base64Utils.encode(ciphertext.getBytes());
		String msg_digest = data.getString("msg_digest");

		if (ciphertext.equals(msg_digest)) {
			return true;
		}
		return false;
	}

}
