/*
 * Collects database rows that still need sending, turns each into a JSON body and posts it to an
 * endpoint under adapterUrl; when the reply's code is "1" it records a status through
 * updateWorkOrderIsToPush so later runs stop selecting that row. sendWorkTimer runs the steps in a
 * fixed order: new work orders, call records, repair, complaint, consulting and revoke results,
 * new knowledge entries, then edited ones. Every step shares pushStartPushDate, adapterUrl and one
 * SimpleDateFormat. Each row has its own try/catch, so a bad row is logged and left for the next
 * run while the rest of the batch still goes out.
 */
package com.telvalia.timer.docking;

import com.af.plugins.RestTools;
import com.telvalia.rs.LogicService;
import com.telvalia.rs.SqlService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

/**
 * Configured through the two setters before sendWorkTimer is called; both fields start as empty
 * strings, so with no adapterUrl set each request URL is only the path part.
 */
public class WorkOrderPushTimer {
	/**
	 * Spliced as a quoted literal into the SQL conditions of selectCheckPaperToPush and
	 * selectRecordsToPush as an inclusive lower bound (>=) on f_created_date and rc.savetime, so
	 * it must be in a form the database compares against those columns.
	 */
	private String pushStartPushDate = "";
	public String getPushStartPushDate() {
		return pushStartPushDate;
	}
	public void setPushStartPushDate(String pushStartPushDate) {
		this.pushStartPushDate = pushStartPushDate;
	}
	// 12345适配器地址
	private String adapterUrl = "";
	public void setAdapterUrl(String adapterUrl) {
		this.adapterUrl = adapterUrl;
	}
	static Logger log = Logger.getLogger(WorkOrderPushTimer.class);
	@Autowired
	private LogicService logicService;
	@Autowired
	private SqlService sqlService;

	/**
	 * The one formatter used both to stamp the current time and to parse stored times; any stored
	 * starttime, endtime or f_created_date that is parsed must match yyyy-MM-dd HH:mm:ss or a
	 * ParseException is thrown for that row.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Order matters: selectServiceWorkResult only picks work orders already marked '工单已推送', a
	 * status set only by selectCheckPaperToPush, so an order pushed early in a run can have its
	 * result pushed later in the same run.
	 */
	public void sendWorkTimer() {
		try {
			log.info("只推送"+pushStartPushDate+"以后的数据到12345（包含这天的数据）");
			// 推送工单
			selectCheckPaperToPush();
			// 推送通话记录
			selectRecordsToPush();
			// 推送报修工单结果
			selectServiceWorkResult();
			// 推送投诉工单结果
			selectComplaintsResult();
			// 推送咨询工单结果
			selectConsultingResult();
			// 推送撤销
			selectRevokeResult();
			//推送知识库
			getPushKimanager();
			//推送修改过的知识
			getPushUpdateKimanager();
		} catch (Exception e) {
			// Only exceptions that escape a whole step land here, such as a failing query or a
			// reply from txExecute that is not a JSON array; every step after the failing one is
			// skipped until the next run.
			log.error("推送数据异常,异常信息" + e);
		}
	}

	// 推送已修改的知识库
	private void getPushUpdateKimanager() throws Exception {
		// Picks knowledge file nodes that have content and are marked '已修改'; success sets '已推送',
		// so an edited entry leaves this selection until something marks it '已修改' again.
		String execute = sqlService.txExecute("tel_singleTable_OrderBy", 1, 1000,
				"{\"data\":{\"tablename\":\"t_klcatalog\",\"items\": \"*\",\"condition\":\"f_is_to_push = '已修改' and content is not null and nodetype = 'file'\",\"orderitem\":\"id\"}}");
		JSONArray res = new JSONArray(execute);
		log.info("===========（推送知识库）组装数据，数据条数为" + res.length() + "===========");
		for (int i = 0; i < res.length(); i++) {
			try {
				JSONObject tempJson = res.optJSONObject(i);
				String name = tempJson.optString("name");
				String content = tempJson.optString("content");
				int id = tempJson.optInt("id");
				JSONObject parameter = new JSONObject();
				parameter.put("INTERFACE_TYPE", "0000-00000");
				parameter.put("KLID", id + "");
				parameter.put("KEYWORD", name);
				parameter.put("TITLE", name);
				parameter.put("CONTENT", content);
				parameter.put("TYPE", "4");
				parameter.put("VALIDITYTIME", "");
				parameter.put("SORT", "暂无分类");
				// CREATETIME and PUBLISHTIME both carry the moment of the push, not any time
				// stored with the entry.
				parameter.put("CREATETIME", simpleDateFormat.format(new Date()));
				parameter.put("PUBLISHTIME", simpleDateFormat.format(new Date()));
				log.info("知识库请求12345服务器参数" + parameter);
				String resultStr = RestTools
						.post(adapterUrl + "/LuYinAdapter/basedata/order/knowledgeUpdate", parameter);
				log.info("推送知识库接口请求完成，返回:" + resultStr);
				// A reply that is not JSON throws here; the per-row catch logs it and the row
				// keeps its flag, so it is sent again next run.
				JSONObject returnInfo = new JSONObject(resultStr);
				String code = returnInfo.optString("code");
				String message = returnInfo.optString("message");
				// Only the string "1" counts as success; any other code, including a missing one
				// (optString gives ""), leaves the row unmarked for a retry.
				if ("1".equals(code)) {
					log.info("推送知识库数据成功:" + message);
					updateWorkOrderIsToPush(String.valueOf(id), "klcatalog", "已推送");
				} else {
					log.error("推送知识库数据失败" + message + ";该数据在t_klcatalog表中id为" + id + "---------------");
				}
			} catch (Exception e) {
				log.error("推送数据异常,异常信息" + e);
			}
		}
		
	}
	// 推送知识库
	private void getPushKimanager() throws Exception {
		// Same payload as getPushUpdateKimanager but for entries whose f_is_to_push is null,
		// meaning never sent, and posted to the knowledge endpoint instead of knowledgeUpdate.
		String execute = sqlService.txExecute("tel_singleTable_OrderBy", 1, 1000,
				"{\"data\":{\"tablename\":\"t_klcatalog\",\"items\": \"*\",\"condition\":\"f_is_to_push is null and content is not null and nodetype = 'file'\",\"orderitem\":\"id\"}}");
		JSONArray res = new JSONArray(execute);
		log.info("===========（推送知识库）组装数据，数据条数为" + res.length() + "===========");
		for (int i = 0; i < res.length(); i++) {
			try {
				JSONObject tempJson = res.optJSONObject(i);
				String name = tempJson.optString("name");
				String content = tempJson.optString("content");
				int id = tempJson.optInt("id");
				JSONObject parameter = new JSONObject();
				parameter.put("INTERFACE_TYPE", "0000-00000");
				parameter.put("KLID", id + "");
				parameter.put("KEYWORD", name);
				parameter.put("TITLE", name);
				parameter.put("CONTENT", content);
				parameter.put("TYPE", "4");
				parameter.put("VALIDITYTIME", "");
				parameter.put("SORT", "暂无分类");
				parameter.put("CREATETIME", simpleDateFormat.format(new Date()));
				parameter.put("PUBLISHTIME", simpleDateFormat.format(new Date()));
				log.info("知识库请求12345服务器参数" + parameter);
				String resultStr = RestTools
						.post(adapterUrl + "/LuYinAdapter/basedata/order/knowledge", parameter);
				log.info("推送知识库接口请求完成，返回:" + resultStr);
				JSONObject returnInfo = new JSONObject(resultStr);
				String code = returnInfo.optString("code");
				String message = returnInfo.optString("message");
				if ("1".equals(code)) {
					log.info("推送知识库数据成功:" + message);
					updateWorkOrderIsToPush(String.valueOf(id), "klcatalog", "已推送");
				} else {
					log.error("推送知识库数据失败" + message + ";该数据在t_klcatalog表中id为" + id + "---------------");
				}
			} catch (Exception e) {
				log.error("推送数据异常,异常信息" + e);
			}
		}
	}

	/**
	 * 工单被撤销时，推送撤销数据
	 * 
	 * @throws Exception 
	 */
	private void selectRevokeResult() throws Exception {
		// 推送工单撤销
		String execute = sqlService.txExecute("pushRevokeResult", 1, 1000, "{data:{}}");
		// The selection lives entirely in the named query pushRevokeResult; the data object passed
		// to it is empty.
		JSONArray res = new JSONArray(execute);
		log.info("===========（推送撤销单结果）组装数据，去请求12345的接口，推送数据 返回数据总数:" + res.length() + "===========");
		for (int i = 0; i < res.length(); i++) {
			try {
				// 取出json数据
				JSONObject tempJson = res.optJSONObject(i);
				// getInt throws when workorder_id is missing or not numeric, so such a row is
				// skipped before any request is made.
				int workorder_id = tempJson.getInt("workorder_id");
				String f_service_id = tempJson.optString("f_service_id");
				String f_outlets = tempJson.optString("f_outlets");
				String person = tempJson.optString("person");
				String finishtime = tempJson.optString("finishtime");
				log.info("开始组织数据，撤销工单结果:" + i);
				// Blank operator and department are replaced with fixed placeholders, and a blank
				// finish time with the current time, so the request never carries those fields
				// empty.
				if ("".equals(person)) {
					person = "未知操作人";
				}
				if ("".equals(f_outlets)) {
					f_outlets = "其他部门";
				}
				if ("".equals(finishtime)) {
					log.info("推送结果时，操作时间为空，取当前时间; " + "该单的workorder中id为" + workorder_id);
					finishtime = simpleDateFormat.format(new Date());
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("INTERFACE", "0000-00000");// 接口类型
				jsonObject.put("WPID", f_service_id);// 工单id
				jsonObject.put("OPERATORNO", person);// 当前处理人
				jsonObject.put("OPERATE_TIME", finishtime);// 最后操作时间
				// The message is always the fixed revoke text, whatever the row holds.
				jsonObject.put("MESSAGE", "工单撤销");// 结果备注信息
				jsonObject.put("DEPT", f_outlets);// 办理答复所属部门
				log.info("selectRevokeResult撤销工单组织推送结果的数据" + jsonObject);
				// 发送请求
				String resultStr = RestTools.post(adapterUrl + "/LuYinAdapter/basedata/order/result",
						jsonObject);
				JSONObject returnInfo = new JSONObject(resultStr);
				// 1为成功，否则报错
				String code = returnInfo.optString("code");
				String message = returnInfo.optString("message");

				if ("1".equals(code)) {
					log.info("维修投诉工单结果推送成功" + message + "该数据在t_serviceworkorder表中id为" + workorder_id + "+++++++++++++");
					// Uses the same status as the other result pushes, so a revoked order marked
					// here is indistinguishable by flag from one whose result was sent.
					updateWorkOrderIsToPush(String.valueOf(workorder_id), "workorder", "工单结果已推送");
				} else {
					log.info("维修投诉工单结果推送失败" + message + "该数据在t_serviceworkorder表中id为" + workorder_id + "--------------");
				}
			} catch (Exception e) {
				log.error("推送数据异常,异常信息" + e);
			}
		}
	}

	/**
	 * 咨询单结果推送
	 * 
	 * @throws Exception
	 */
	private void selectConsultingResult() throws Exception {
		// 推送报结的咨询工单
		String execute = sqlService.txExecute("pushConsultingResult", 1, 1000, "{data:{}}");
		// Rows come from the named query pushConsultingResult; fields are defaulted the same way
		// as in selectComplaintsResult.
		JSONArray res = new JSONArray(execute);
		log.info("===========（推送咨询工单结果）组装数据，去请求12345的接口，推送数据 返回数据总数:" + res.length() + "===========");
		for (int i = 0; i < res.length(); i++) {
			try {
				// 取出json数据
				JSONObject tempJson = res.optJSONObject(i);
				int workorder_id = tempJson.getInt("workorder_id");
				String f_service_id = tempJson.optString("f_service_id");
				String f_operator_name = tempJson.optString("f_operator_name");
				String f_created_date = tempJson.optString("f_created_date");
				String f_outlets = tempJson.optString("f_outlets");
				String f_remarks = tempJson.optString("f_remarks");
				log.info("开始组织数据，咨询工单结果:" + i);
				if ("".equals(f_operator_name)) {
					f_operator_name = "未知操作人";
				}
				if ("".equals(f_outlets)) {
					f_outlets = "其他部门";
				}
				if ("".equals(f_created_date)) {
					log.info("推送结果时，操作时间为空，取当前时间; " + "该单的workorder中id为" + workorder_id);
					f_created_date = simpleDateFormat.format(new Date());
				}
				// Empty remarks become a fixed completion text so MESSAGE is never blank.
				if ("".equals(f_remarks)) {
					f_remarks = "已完成此单";
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("INTERFACE", "0000-00000");// 接口类型
				jsonObject.put("WPID", f_service_id);// 工单id
				jsonObject.put("OPERATORNO", f_operator_name);// 当前处理人
				jsonObject.put("OPERATE_TIME", f_created_date);// 最后操作时间
				jsonObject.put("MESSAGE", f_remarks);// 结果备注信息
				jsonObject.put("DEPT", f_outlets);// 办理答复所属部门
				log.info("selectConsultingResult咨询单组织推送结果的数据" + jsonObject);
				String resultStr = RestTools.post(adapterUrl + "/LuYinAdapter/basedata/order/result",
						jsonObject);
				JSONObject returnInfo = new JSONObject(resultStr);
				// 1为成功，否则报错
				String code = returnInfo.optString("code");
				String message = returnInfo.optString("message");

				if ("1".equals(code)) {
					log.info("维修投诉工单结果推送成功" + message + "该数据在t_serviceworkorder表中id为" + workorder_id + "+++++++++++++");
					updateWorkOrderIsToPush(String.valueOf(workorder_id), "workorder", "工单结果已推送");
				} else {
					log.info("维修投诉工单结果推送失败" + message + "该数据在t_serviceworkorder表中id为" + workorder_id + "--------------");
				}
			} catch (Exception e) {
				log.error("推送数据异常,异常信息" + e);
			}
		}

	}

	/**
	 * 投诉工单结果推送
	 * 
	 * @throws Exception
	 */
	private void selectComplaintsResult() throws Exception {
		// 推送投诉工单结果
		String execute = sqlService.txExecute("pushConsultingComplaintsResult", 1, 1000, "{data:{}}");
		// Identical payload building to selectConsultingResult; only the named query
		// pushConsultingComplaintsResult differs.
		JSONArray res = new JSONArray(execute);
		log.info("===========（推送投诉工单结果）组装数据，去请求12345的接口，推送数据 返回数据总数:" + res.length() + "===========");
		for (int i = 0; i < res.length(); i++) {
			try {
				// 取出json数据
				JSONObject tempJson = res.optJSONObject(i);
				int workorder_id = tempJson.getInt("workorder_id");
				String f_service_id = tempJson.optString("f_service_id");

				String f_operator_name = tempJson.optString("f_operator_name");
				String f_created_date = tempJson.optString("f_created_date");
				String f_outlets = tempJson.optString("f_outlets");
				String f_remarks = tempJson.optString("f_remarks");
				log.info("开始组织数据，投诉工单结果当前i:" + i);

				if ("".equals(f_operator_name)) {
					f_operator_name = "未知操作人";
				}
				if ("".equals(f_outlets)) {
					f_outlets = "其他部门";
				}
				if ("".equals(f_created_date)) {
					log.info("推送结果时，操作时间为空，取当前时间; " + "该单的workorder中id为" + workorder_id);
					f_created_date = simpleDateFormat.format(new Date());
				}
				if ("".equals(f_remarks)) {
					f_remarks = "已完成此单";
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("INTERFACE", "0000-00000");// 接口类型
				jsonObject.put("WPID", f_service_id);// 工单id
				jsonObject.put("OPERATORNO", f_operator_name);// 当前处理人
				jsonObject.put("OPERATE_TIME", f_created_date);// 最后操作时间
				jsonObject.put("MESSAGE", f_remarks);// 结果备注信息
				jsonObject.put("DEPT", f_outlets);// 办理答复所属部门
				log.info("selectComplaintsResult投诉单组织推送结果的数据" + jsonObject);
				String resultStr = RestTools.post(adapterUrl + "/LuYinAdapter/basedata/order/result",
						jsonObject);
				JSONObject returnInfo = new JSONObject(resultStr);
				// 1为成功，否则报错
				String code = returnInfo.optString("code");
				String message = returnInfo.optString("message");

				if ("1".equals(code)) {
					log.info("维修投诉工单结果推送成功" + message + "该数据在t_serviceworkorder表中id为" + workorder_id + "+++++++++++++");
					updateWorkOrderIsToPush(String.valueOf(workorder_id), "workorder", "工单结果已推送");
				} else {
					log.info("维修投诉工单结果推送失败" + message + "该数据在t_serviceworkorder表中id为" + workorder_id + "--------------");
				}
			} catch (Exception e) {
				log.error("推送数据异常,异常信息" + e);
			}
		}
	}

	/**
	 * 报修报结单推送
	 * 
	 * @throws Exception
	 */
	private void selectServiceWorkResult() throws Exception {
		// 推送报结的报修工单
		String execute = sqlService.txExecute("getServiceWorkSendResult", 1, 10000, "{  \n "
				+ "                \"data\": {  \n " + "                \"connection\":"
				+ "\"    AND swo.f_is_to_push = '工单已推送' AND sw.id is not null  and  swo.f_isaudit = '通过'\"\n"
				+ "}  \n }");

		// The condition appended above limits this to orders already marked '工单已推送', audited '通过'
		// and having a joined sw row; success moves them to '工单结果已推送', which takes them out of
		// this selection.
		JSONArray res = new JSONArray(execute);
		log.info("===========（推送报修工单结果）组装数据，去请求12345的接口，推送数据 返回数据总数:" + res.length() + "===========");

		for (int i = 0; i < res.length(); i++) {
			try {
				// 取出json数据
				JSONObject tempJson = res.optJSONObject(i);
				int workorder_id = tempJson.getInt("workorder_id");
				String f_service_id = tempJson.optString("f_service_id");
				String f_order_man = tempJson.optString("f_order_man");
				String f_date_come = tempJson.optString("f_date_come");
				String f_outlets = tempJson.optString("f_outlets");
				String f_new_failure = tempJson.optString("f_new_failure");
				StringBuilder failureStr = new StringBuilder();
				// f_new_failure must be a JSON array text; anything else, including empty, yields
				// the fixed "明细：无". Each object entry contributes type:name: followed by its cases
				// with no separator, and entries follow one another directly, e.g.
				// [{"f_failure_type":"A","f_failure_name":"B","failurecase":["c1","c2"]},{"f_failure_type":"X","f_failure_name":"Y"}]
				// gives "A:B:c1c2X:Y:".
				if (null != f_new_failure && !"".equals(f_new_failure) && f_new_failure.startsWith("[")) {
					JSONArray failures = new JSONArray(f_new_failure);
					for (int j = 0; j < failures.length(); j++) {
						JSONObject object = failures.optJSONObject(j);
						// Non-object entries are skipped rather than failing the whole row.
						if (object == null) {
							continue;
						}
						String f_failure_type = object.optString("f_failure_type");
						String f_failure_name = object.optString("f_failure_name");
						JSONArray failurecases = object.optJSONArray("failurecase");
						failureStr.append(f_failure_type);
						failureStr.append(":");
						failureStr.append(f_failure_name);
						failureStr.append(":");
						// An entry with no failurecase array still adds its "type:name:" prefix,
						// because the append happens before this check.
						if (failurecases == null) {
							continue;
						}
						for (int t = 0; t < failurecases.length(); t++) {
							String failurecasesString = failurecases.getString(t);
							failureStr.append(failurecasesString);
						}
					}
				} else {
					failureStr.append("明细：无");
				}
				log.info("开始组织数据，维修单工单结果当前i:" + i);

				// Same defaults as the other result pushes: placeholder operator and department,
				// current time when f_date_come is blank.
				if ("".equals(f_order_man)) {
					f_order_man = "未知操作人";
				}
				if ("".equals(f_outlets)) {
					f_outlets = "其他部门";
				}
				if ("".equals(f_date_come)) {
					log.info("推送结果时，操作时间为空，取当前时间; " + "该单的workorder中id为" + workorder_id);
					f_date_come = simpleDateFormat.format(new Date());
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("INTERFACE", "0000-00000");// 接口类型
				jsonObject.put("WPID", f_service_id);// 工单id
				jsonObject.put("OPERATORNO", f_order_man);// 当前处理人
				jsonObject.put("OPERATE_TIME", f_date_come);// 最后操作时间
				jsonObject.put("MESSAGE", failureStr);// 结果备注信息
				jsonObject.put("DEPT", f_outlets);// 办理答复所属部门
				log.info("selectServiceWorkResult维修单组织推送结果的数据" + jsonObject);
				String resultStr = RestTools.post(adapterUrl + "/LuYinAdapter/basedata/order/result",
						jsonObject);

				JSONObject returnInfo = new JSONObject(resultStr);
				// 1为成功，否则报错
				String code = returnInfo.optString("code");
				String message = returnInfo.optString("message");

				if ("1".equals(code)) {
					log.info("工单结果推送成功" + message + "该数据在t_serviceworkorder表中id为" + workorder_id + "+++++++++++++");
					updateWorkOrderIsToPush(String.valueOf(workorder_id), "workorder", "工单结果已推送");
				} else {
					log.info("工单结果推送失败" + message + "该数据在t_serviceworkorder表中id为" + workorder_id + "--------------");
				}
			} catch (Exception e) {
				log.error("推送数据异常,异常信息" + e);
			}
		}
	}

	/** 查询到的已下发的工单并组装json推送到12345 */
	private void selectCheckPaperToPush() throws Exception {

		// 查询尚未推送的工单
		String execute = sqlService.txExecute("getServiceWorkAndRecard", 1, 10000,
				"{\"data\":{\"from\": \"t_serviceworkorder swo LEFT JOIN t_records rc ON swo.f_created_date = rc.savetime  " + 
						"AND swo.f_phone = rc.telnum \", \n\"connection\" :\"  AND swo.f_is_to_push IS NULL  and swo.f_created_date >='"+pushStartPushDate+"'\"}}");
		// Work orders are left-joined to call records on creation time equal to save time and on
		// phone number, and only orders with f_is_to_push null created on or after
		// pushStartPushDate are taken; success sets '工单已推送', which makes the order eligible for
		// selectServiceWorkResult.
		JSONArray res = new JSONArray(execute);
		log.info("===========（推送工单）组装数据，去请求12345的接口，推送数据 返回数据总数:" + res.length() + "===========");
		for (int i = 0; i < res.length(); i++) {
			try {
				// 取出json数据
				JSONObject tempJson = res.optJSONObject(i);

				int workorder_id = tempJson.getInt("workorder_id");
				// 封装推送数据json
				JSONObject postRequest = getTempJsonToWorkOrderRequest(tempJson);
				// 发送请求
				String resultStr = RestTools.post(adapterUrl + "/LuYinAdapter/basedata/order/process",
						postRequest);
				log.info("接口请求完成，返回:" + resultStr);
				JSONObject returnInfo = new JSONObject(resultStr);
				// 1为成功，否则报错
				String code = returnInfo.optString("code");
				String message = returnInfo.optString("message");

				if ("1".equals(code)) {
					log.info("推送工单记录成功:" + message + ";该数据在t_serviceworkorder表中id为" + workorder_id + "+++++++++++++");
					updateWorkOrderIsToPush(String.valueOf(workorder_id), "workorder", "工单已推送");
				} else {
					log.error("推送工单记录失败:" + message + ";该数据在t_serviceworkorder表中id为" + workorder_id + "---------------");
				}
			} catch (Exception e) {
				log.error("推送数据异常,异常信息" + e);
			}
		}

	}

	private void selectRecordsToPush() throws Exception {
		// Here the join runs the other way: calls are the driving table, and swo.id is not null
		// keeps only calls that matched a work order on time and phone; the record's own
		// f_is_to_push must be null and its savetime on or after pushStartPushDate.
		String sql="{ \n"
				+ "                  \"data\": { \n" + "                    \"from\": \" t_records rc LEFT JOIN "
				+ "t_serviceworkorder swo ON swo.f_created_date = rc.savetime AND swo.f_phone = rc.telnum\", \n"
				+ "                    \"connection\" :   \"AND rc.f_is_to_push IS NULL AND swo.id is not null AND rc.savetime >= '" +pushStartPushDate+"'\"\n                  "
				+ "} \n" + "                }";
		log.info("selectRecordsToPush打印sql:  "+sql);
		String execute = sqlService.txExecute("getServiceWorkAndRecard", 1, 10000,sql );

		JSONArray res = new JSONArray(execute);
		log.info("===========（推送通话）组装数据，去请求12345的接口，推送数据 返回数据总数:" + res.length() + "===========");
		for (int i = 0; i < res.length(); i++) {
			try {

				// Unlike the other loops this uses getJSONObject and getString, so a missing row
				// object or record_id throws and the row is skipped by the catch.
				JSONObject tempJson = res.getJSONObject(i);
				String record_id = tempJson.getString("record_id");
				log.info("开始组装通话数据:" + i);
				JSONObject postRequest = getTempJsonToRecordsRequest(tempJson);

				log.info("开始请求接口：" + i);
				String resultStr = RestTools.post(adapterUrl + "/LuYinAdapter/basedata/order/phone",
						postRequest);

				JSONObject returnInfo = new JSONObject(resultStr);
				log.info("调取推送通话记录接口返回：" + resultStr);
				String code = returnInfo.optString("code");
				String message = returnInfo.optString("message");
				if ("1".equals(code)) {
					log.info("推送通话记录成功:" + message + ";该数据在 t_record 表中id为" + record_id + "+++++++++++++");
					// The id passed is the call record's id, and from = "records" tells the update
					// which kind of row it is.
					updateWorkOrderIsToPush(record_id, "records", "呼叫记录已推送");
				} else {
					log.info("推送通话记录失败:" + message + ";该数据在 t_record 表中id为" + record_id + "---------------");
				}

			} catch (Exception e) {
				log.error("推送数据异常,异常信息" + e);
			}
		}
	}

	/**
	 * 修改状态
	 * 
	 * @param workorder_id 工单id或者是知识库id或者是通话id
	 * @param from 修改状态 是工单还是通话，还是知识库
	 * @param status 写入的状态
	 */
	private void updateWorkOrderIsToPush(String workorder_id, String from, String status) {
		// Builds a loosely quoted JSON-like text, e.g. id 12 from workorder with status 工单已推送
		// becomes {data:{id:12,from:workorder,status: 工单已推送}}; within this class from is only
		// workorder, records or klcatalog.
		try {
			log.info("开始修改状态" + workorder_id + "   " + from + "   " + status);
			String resultStr = logicService.xtSave("updateServiceWorkIsToPush",
					"{data:{" + "id:" + workorder_id + ",from:" + from + ",status: " + status + "}}");
			// Success is judged only by a non-null return from xtSave; the content of the return
			// is not inspected.
			if (from.equals("klcatalog")) {
				log.info("标记12345标志， t_klcatalog表中 id 为" + workorder_id + ";" + (resultStr != null ? "成功" : "失败"));
			} else {
				log.info("标记12345标志，serviceworkorder表中 id 为" + workorder_id + ";" + (resultStr != null ? "成功" : "失败"));
			}

		} catch (Exception e) {
			// Failures are swallowed after logging, so the caller never knows the mark failed; the
			// row stays unmarked and will be selected and posted again next run.
			e.printStackTrace();
			if (from.equals("klcatalog")) {
				log.error("推送给12345" + from + "，修改工单标记出错 t_klcatalog表中 id 为" + workorder_id + ";错误信息：" + e);
			} else {
				log.error("推送给12345" + from + "，修改工单标记出错serviceworkorder表中 id 为" + workorder_id + ";错误信息：" + e);
			}

		}
	}

	private JSONObject getTempJsonToRecordsRequest(JSONObject tempJson) throws ParseException {
		String f_service_id = tempJson.optString("f_service_id");
		String telnum = tempJson.optString("telnum");
		String teltype = tempJson.optString("teltype");
		String starttime = tempJson.optString("starttime");
		String endtime = tempJson.optString("endtime");
		String inline = tempJson.optString("inline");
		String f_phone = tempJson.optString("f_phone");
		String f_contact_phone = tempJson.optString("f_contact_phone");
		// Duration defaults to 1 second and is only computed when both times are present, before
		// any missing time is filled in below; e.g. 10:00:00 to 10:02:30 gives 150, and an end
		// before the start gives a negative value.
		long start_end_time = 1;
		if (!StringUtils.isEmpty(starttime) && !StringUtils.isEmpty(endtime)) {
			Date startDate = simpleDateFormat.parse(starttime);
			Date endDate = simpleDateFormat.parse(endtime);
			start_end_time = (endDate.getTime() - startDate.getTime()) / 1000;
		}

		// A missing seat number is sent as "70", the same default the work order request uses for
		// CALL_NUM.
		if ("".equals(inline)) {
			inline = "70";
		}
		// A single missing time copies the other, so start and end become equal; when both are
		// missing both become the current time.
		if ("".equals(starttime) && !"".equals(endtime)) {
			starttime = endtime;
		}
		if ("".equals(endtime) && !"".equals(starttime)) {
			endtime = starttime;
		}
		if ("".equals(starttime) && "".equals(endtime)) {
			starttime = simpleDateFormat.format(new Date());
			endtime = simpleDateFormat.format(new Date());
		}
		// 满足拨打人号码为空，客户电话不为空
		if ("".equals(telnum) && !"".equals(f_phone)) {
			telnum = f_phone;
		} else if ("".equals(telnum) && !"".equals(f_contact_phone)) {
			telnum = f_contact_phone;
		}
		if ("".equals(telnum) && "".equals(f_contact_phone) && "".equals(f_phone)) {
			telnum = "00000000000";
		}

		String recordfile = tempJson.optString("recordfile");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("INTERFACE", "0000-00000");
		jsonObject.put("WPID", f_service_id);
		jsonObject.put("PHONE_NUMBER", telnum);
		jsonObject.put("PHONE_STATUS", "10");
		// Only teltype exactly equal to "呼入" maps to "0"; any other value, including empty, is
		// sent as "1".
		jsonObject.put("PHONE_TYPE", "呼入".equals(teltype) ? "0" : "1");
		jsonObject.put("PHONE_CALL_START", starttime);
		jsonObject.put("PHONE_CALL_END", endtime);
		jsonObject.put("PHONE_CALL_TIME", start_end_time);
		jsonObject.put("SEAT_NO", inline);
		// An empty recording path is replaced with a fixed marker so the field is never blank.
		if ("".equals(recordfile)) {
			recordfile = "NoRecordfile";
		}
		jsonObject.put("PHONE_SOUNDADDRESS", recordfile);
		log.info("通话数据组装完毕:" + jsonObject.toString());
		return jsonObject;
	}

	private JSONObject getTempJsonToWorkOrderRequest(JSONObject tempJson) throws ParseException {
		// 取出json数据
		String f_service_id = tempJson.optString("f_service_id");
		String f_user_name = tempJson.optString("f_user_name");
		String f_created_date = tempJson.optString("f_created_date");
		String f_contact_phone = tempJson.optString("f_contact_phone");
		String f_phone = tempJson.optString("f_phone");
		String f_workorder_type = tempJson.optString("f_workorder_type");
		String f_address = tempJson.optString("f_address");
		String inline = tempJson.optString("inline");
		String f_remarks = tempJson.optString("f_remarks");
		String f_outlets = tempJson.optString("f_outlets");

		String failure = tempJson.optString("failure");
		StringBuilder failureStr = new StringBuilder();
		// Expects entries with f_failure_type and a failurecase array, concatenated with no
		// separator, e.g. [{"f_failure_type":"A","failurecase":["x","y"]}] gives "Axy". Because
		// getString and getJSONArray are used here, an entry missing either key throws and the
		// whole order is skipped this run; a non-object entry makes optJSONObject return null and
		// also ends the row.
		if (null != failure && !"".equals(failure) && failure.startsWith("[")) {
			JSONArray failures = new JSONArray(failure);
			for (int i = 0; i < failures.length(); i++) {
				JSONObject object = failures.optJSONObject(i);
				String f_failure_type = object.getString("f_failure_type");
				JSONArray failurecases = object.getJSONArray("failurecase");
				failureStr.append(f_failure_type);
				for (int j = 0; j < failurecases.length(); j++) {
					String failurecasesString = failurecases.getString(j);
					failureStr.append(failurecasesString);
				}
			}
		} else {
			failureStr.append("明细：无");
		}
		if ("".equals(f_remarks)) {
			f_remarks = "已接单";
		}
		if ("".equals(f_outlets)) {
			f_outlets = "其他部门";
		}
		// Parsing must succeed or the order is skipped; the deadline is exactly one day after
		// creation, and Calendar carries over month ends, so a time on the last day of a month
		// rolls into the first of the next.
		Date myDate = simpleDateFormat.parse(f_created_date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(myDate);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		String nextDate = simpleDateFormat.format(cal.getTime());

		// optInt gives 0 when f_state is missing or not numeric, and that 0 is sent as NEXT_STATE.
		int f_state = tempJson.optInt("f_state");

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("INTERFACE", "0000-00000");
		jsonObject.put("WPID", f_service_id);
		if (f_user_name != null && !"".equals(f_user_name)) {
			jsonObject.put("CUSTOMER_NAME", f_user_name);
		} else {
			// The placeholder only fills CUSTOMER_NAME; WP_TITLE below still uses f_user_name as
			// read, so it shows an empty name there.
			jsonObject.put("CUSTOMER_NAME", "先生");
		}
		jsonObject.put("GENDER", "保密");
		jsonObject.put("CALL_TIME", f_created_date);
		if ("".equals(inline)) {
			inline = "70";
		}
		jsonObject.put("CALL_NUM", inline);
		// telnum starts empty, so the first branch is taken whenever f_phone has a value; priority
		// is f_phone, then f_contact_phone, then eleven zeros, the reverse-free mirror of the call
		// record fallback.
		String telnum = "";
		if ("".equals(telnum) && f_phone != null && !"".equals(f_phone)) {
			telnum = f_phone;
		} else if ("".equals(telnum) && f_contact_phone != null && !"".equals(f_contact_phone)) {
			telnum = f_contact_phone;
		}
		if ("".equals(telnum) && ("".equals(f_contact_phone) || f_contact_phone == null)
				&& ("".equals(f_phone) || null == f_phone)) {
			telnum = "00000000000";
		}
		jsonObject.put("PHONENO", telnum);
		if (f_address != null && !f_address.equals("")) {
			jsonObject.put("ADDRESS", f_address);
		} else {
			jsonObject.put("ADDRESS", "暂无地址信息");
		}
		jsonObject.put("WP_TYPE", f_workorder_type);
		jsonObject.put("WP_TITLE", "用户:" + f_user_name + "；诉求:" + f_workorder_type);
		// With no failure list and no remarks this becomes "明细：无；诉求备注：已接单", since both defaults
		// were applied above.
		jsonObject.put("SUMMARY", failureStr + "；诉求备注：" + f_remarks);
		jsonObject.put("SEND_TIME", f_created_date);
		jsonObject.put("TIME_BOUNDRY", nextDate);
		jsonObject.put("LASTMESSAGE", f_remarks);
		jsonObject.put("NEXT_STATE", f_state);
		jsonObject.put("DEPT_CENTER", f_outlets);
		jsonObject.put("IS_OPEN", "");
		log.info("组织数据完成:当前数据如下");
		log.info(jsonObject);
		return jsonObject;
	}
}
