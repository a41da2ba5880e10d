/*
 * Synchronizes work orders with the 12345 hotline service over HTTP form posts and mirrors them in
 * the t_hotline_docking table. sendWorkTimer runs three steps in a fixed order. First it pulls the
 * new-order list and stores and signs each order. Then it reads the pending-sign list, marking or
 * inserting local rows. Last it pushes the results of finished repair orders back and updates them
 * locally. All steps share the hotlineUrl base, the injected services and one date format, and any
 * exception ends the whole run.
 */
package com.telvalia.timer.docking;

import com.af.plugins.DateTools;
import com.telvalia.entity.EntityServer;
import com.telvalia.rs.LogicService;
import com.telvalia.rs.SqlService;
import com.telvalia.timer.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 12345热线方 -- 请求数据
 */
public class WorkOrderPullTimer {

    static Logger log = Logger.getLogger(WorkOrderPullTimer.class);

    // 12345热线方地址
    private String hotlineUrl = "";

    /**
     * Every endpoint path is appended to this value, so it must be set before sendWorkTimer runs;
     * with the empty default the URLs become bare paths.
     */
    public void setHotlineUrl(String hotlineUrl) {
        this.hotlineUrl = hotlineUrl;
    }

    @Autowired
    private LogicService logicService;

    @Autowired
    private SqlService sqlService;

    @Autowired
    private EntityServer entityServer;

    /**
     * Used both to fill a missing dispatch time with the current time and to parse that time back
     * into epoch milliseconds.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * 拉取热线工单、签收并推送已处理结果
     */

    public void sendWorkTimer() {
        // One try block covers all three steps, so a failure in an earlier step skips the later
        // ones for this run; the error is only printed and logged.
        try {
            //请求拉取热线单
            log.info("开始请求热线方数据");
            System.out.println("开始请求热线方数据");
            // Pulling runs first, so orders stored here already exist locally when the pending
            // list is checked next.
            queryGetHotlineDocking();//拉取到的热线单

            queryGetHotlineEnding();//获取待处理的热线单并签收

            // Result pushing runs last, after the same run may have signed new orders.
            queryPushHotlineDocking();//请求已处理结果并推送返回
        } catch (Exception e) {
            e.printStackTrace();
            log.error("错误！请求或推送拉取到的工单结果或工单错误！来自定时器：WorkOrderPullTimer，错误原因" + e.getLocalizedMessage());
        }
    }

    /**
     * 请求已处理结果并推送返回
     */
    private void queryPushHotlineDocking() throws Exception {
        log.debug("开始查询已完成维修单的结果");
        // 查询是否有维修单已处理完成
        String execute = sqlService.txExecute("pushRepairOrderResult", 1, 1000, "{data:{}}");
        log.debug("推送已完成维修的工单结果" + execute);

        // An empty string means no rows; any other text must be a JSON array or the parse throws.
        if (!"".equals(execute)) {
            JSONArray jsonArray = new JSONArray(execute);
            // One map serves all rows; every key is put again on each pass, so no value carries
            // over from the previous row.
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objects = jsonArray.optJSONObject(i);

                String casecode = objects.optString("casecode");//工单号
                String f_date_come = objects.optString("f_date_come");//派单时间【需要转成毫秒数】
                String f_order_man = objects.optString("f_order_man");//落实人姓名
                String f_result_status = objects.optString("f_result_status");//处理状态
                String f_reason = objects.optString("f_reason");//反馈原因
                String f_service_idea = objects.optString("f_service_idea");//服务措施
                String f_remarks = objects.optString("f_remarks");//备注
                String f_service_id = objects.optString("f_service_id");//热线工单编号

                // A blank dispatch time is replaced by now, which makes replyTime the current
                // epoch milliseconds.
                if ("".equals(f_date_come) || null == f_date_come) {
                    f_date_come = simpleDateFormat.format(new Date());
                }

                // The text must match yyyy-MM-dd HH:mm:ss in the JVM default time zone, or parse
                // throws and aborts the push.
                Date date = simpleDateFormat.parse(f_date_come);
                long replyTime = date.getTime();//设置派单时间的毫秒数

                // Builds the reply text: a completed row with measures A and remarks B gives
                // "整改完成AB"; any other status S with reason R gives S + "原因：" + R + ";" + B.
                if ("已完成".equals(f_result_status)) {
                    f_result_status = "整改完成" + f_service_idea + f_remarks;
                } else {
                    f_result_status = f_result_status + "原因：" + f_reason + ";" + f_remarks;
                }
                //组织推送参数
                params.put("caseCode", casecode);//工单号
                // deptId, userId and taskId are fixed values sent unchanged on every push.
                params.put("deptId", "156");//部门ID号
                params.put("userId", "65");//用户ID
                // The same composed text is sent both as the reply point and as the opinion.
                params.put("replyPoint", f_result_status);//答复内容
                params.put("opinion", f_result_status); // 处理意见
                params.put("taskId", "10010"); //子流程id
                params.put("replyPerson", f_order_man);  // 答复人
                params.put("replyPhoneNo", "0000-00000");  // 答复人电话
                params.put("replyTime", replyTime + ""); // 答复时间
                params.put("solved", "1");    // 是否解决

                log.info("推送结果，该单12345的编号为" + casecode);
                log.info("推送结果的最终组织数据为" + params);
                String res = HttpUtil.doPostForm(hotlineUrl + "/12345epi/dealservice/doneOrder.json", params);

                // The response must be JSON with a boolean "response" field, or getBoolean throws.
                JSONObject result = new JSONObject(res);
                boolean response = result.getBoolean("response");
                // A rejected push throws, which leaves later rows unpushed until the next run.
                // Rows pushed earlier in this loop keep their local update.
                if (!response) {
                    log.error("结果推送失败：12345编号为：" + casecode);
                    throw new RuntimeException("12345工单编号" + casecode + "标记失败");
                } else {
                    log.info("结果推送成功：12345编号为：" + casecode);
                    // The local record is updated only after the hotline side accepts the push,
                    // and it stores the composed reply text as resoption.
                    logicService.xtSave("updateHanderWorkOrder", new JSONObject().put("data", new JSONObject()
                            .put("casecode", casecode).put("f_service_id", f_service_id).put("resoption", f_result_status)).toString());
                }

            }
        }
    }


    /**
     * 请求热线方数据接口，拉取新工单
     */
    private void queryGetHotlineDocking() throws Exception {
        // 热线方参数
        Map<String, String> params = new HashMap<>();
        // Only page 1 with 100 items is requested, so any orders beyond 100 are not read in this
        // run.
        params.put("pageNum", "1");
        params.put("pageSize", "100");
        params.put("orderDir", "");
        params.put("keyWord", "");
        params.put("orderCol", "");
        params.put("questionType", "");
        params.put("deptId", "156");
        // This list call differs from queryGetHotlineEnding only in taskId.
        params.put("taskId", "10091");

        /*
         *拉取热线单子流程id   拉单：10091;待签收：10008
         */
        log.info("获取列表接口生成参数" + params);

        String res = HttpUtil.doPostForm(hotlineUrl + "/12345epi/queryservice/getOrderList.json", params);
        log.info("获取列表接口响应参数" + res);

        JSONObject strJsonObj = new JSONObject(res);
        log.info("获取工单列表接口响应结果:" + strJsonObj);

        // A missing "response" field counts as false; the failure path returns without throwing,
        // but getString throws if responseMessage is absent.
        if (!strJsonObj.optBoolean("response")) {
            String responseMessage = strJsonObj.getString("responseMessage");
            log.info("获取工单列表失败，接口返回信息" + responseMessage);
            return;
        } else {
            // getJSONArray throws if "data" is missing on a successful response.
            JSONArray data = strJsonObj.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                log.info("开始循环组织数据进行，对应类型的工单派发;data的长度" + data.length() + ";当前i为" + i);
                log.info("当前data的数据为" + data.getJSONObject(i).toString());
                JSONObject objOne = data.getJSONObject(i);

                // Each incoming item is stamped and saved as received before any signing is
                // attempted.
                objOne.put("f_sync_date", DateTools.getNow2());
                objOne.put("f_state", "已接收");
                //存入数据表
                entityServer.partialSave("t_hotline_docking", objOne.toString());
                // Signing needs a non-empty caseCode; if it fails, the exception stops this loop
                // and the two later steps.
                if (!"".equals(objOne.optString("caseCode")) && null != objOne.optString("caseCode")) {
                    //如果存入数据库表成功   标记为签收
                    sendUpdateSymbol(objOne.optString("caseCode"));
                }
            }
        }
    }

    /**
     * 查询待处理列表
     */
    private void queryGetHotlineEnding() throws Exception {
        log.info("开始查询待处理列表查询");
        // 热线方参数
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "1");
        params.put("pageSize", "100");
        params.put("orderDir", "");
        params.put("keyWord", "");
        params.put("orderCol", "");
        params.put("questionType", "");
        params.put("deptId", "156");
        // taskId 10008 selects the pending-sign list, the same task id that sendUpdateSymbol sends
        // when signing.
        params.put("taskId", "10008");
        /*
         *拉取热线单子流程id：待签收：10008；
         */
        log.info("获取列表接口生成参数" + params);

        String res = HttpUtil.doPostForm(hotlineUrl + "/12345epi/queryservice/getOrderList.json", params);
        log.info("获取列表接口响应参数" + res);

        JSONObject strJsonObj = new JSONObject(res);
        log.info("获取工单列表接口响应结果:" + strJsonObj);

        if (!strJsonObj.optBoolean("response")) {
            String responseMessage = strJsonObj.getString("responseMessage");
            log.info("获取工单列表失败，接口返回信息" + responseMessage);
            return;
        } else {
            JSONArray data = strJsonObj.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                log.info("开始循环组织数据进行，对应类型的工单派发;data的长度" + data.length() + ";当前i为" + i);
                log.info("当前data的数据为" + data.getJSONObject(i).toString());
                JSONObject objOne = data.getJSONObject(i);
                //查询待处理列表是否存在
                String mainId = objOne.optString("mainId");
                // Items without a mainId are skipped entirely: nothing is saved and nothing is
                // signed.
                if (!"".equals(mainId) && null != mainId) {
                    log.info("开始执行查询表中工单");
                    //按mainId查询数据库中是否已存在该工单
                    JSONObject obj = new JSONObject()
                            .put("data", new JSONObject().put("items", "*").put("tablename", "t_hotline_docking").put("condition", "mainId = '" + mainId.replace("'", "''") + "'").put("orderitem", "id desc"));
                    String execute = sqlService.txExecute("tel_singleTable_OrderBy", 1, 1000, obj.toString());
                    log.info("查询mainId为" + mainId + "待处理列表在数据库中是否存在" + execute);
                    JSONArray jsonArray = new JSONArray(execute);
                    // Rows are ordered by id descending, so index 0 is the most recent local
                    // record for this mainId.
                    if (jsonArray.length() > 0) {
                        log.debug("已有此工单储存在数据库中，mainId编号为" + mainId);
                        //查询最近的一条数据
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // If the latest local row is not signed, that row is marked 热线退单 and the
                        // incoming item is saved as signed. No sign request is sent in this
                        // branch, and an already signed row is left as it is.
                        if (!"已签收".equals(jsonObject.optString("f_state"))) {
                            //查询到的不是已签收状态，将其修改为热线退单
                            jsonObject.put("f_state", "热线退单");
                            jsonObject.put("f_sync_date", DateTools.getNow2());
                            entityServer.partialSave("t_hotline_docking", jsonObject.toString());
                            //保存签收数据  作为历史数据
                            objOne.put("f_sync_date", DateTools.getNow2());
                            objOne.put("f_state", "已签收");
                            entityServer.partialSave("t_hotline_docking", objOne.toString());
                        }
                    } else {
                        //数据库中不存在该工单，存入并标记为已接收
                        objOne.put("f_sync_date", DateTools.getNow2());
                        objOne.put("f_state", "已接收");
                        entityServer.partialSave("t_hotline_docking", objOne.toString());
                        if (!"".equals(objOne.optString("caseCode")) && null != objOne.optString("caseCode")) {
                            //如果存入数据库表成功   标记为签收
                            sendUpdateSymbol(objOne.optString("caseCode"));
                        }
                    }
                }
            }
        }
    }

    //签收工单
    private void sendUpdateSymbol(String caseCode) throws Exception {

        // 发请求，进行签收推送
        Map<String, String> params = new HashMap<>();
        // The sign request uses the same fixed user and department ids as the result push.
        params.put("caseCode", caseCode);
        params.put("opinion", "已签收");
        params.put("taskId", "10008");
        params.put("userId", "65");
        params.put("deptId", "156");

        log.info("待办签收组织完成数据：" + params);
        String res = HttpUtil.doPostForm(hotlineUrl + "/12345epi/dealservice/orderSign.json", params);
        log.info("获取列表接口响应参数" + res);

        JSONObject result = new JSONObject(res);
        // getBoolean throws if the response lacks "response", which also aborts the caller's loop.
        boolean response = result.getBoolean("response");

        if (response) {
            log.info(caseCode + "编号标记(签收)成功");
            //如果返回标记成功，将标记修改在数据库中
            logicService.xtSave("orderSignToLocal", new JSONObject().put("data", new JSONObject().put("caseCode", caseCode)).toString());
            log.info(caseCode + "工单已签收");
        } else {
            log.error(caseCode + "编号标记(签收)失败");
            // Throwing here makes signing all-or-nothing for the current loop: callers stop at the
            // first failed order.
            throw new RuntimeException("12345工单编号" + caseCode + "标记失败(签收失败)");
        }
    }
}
