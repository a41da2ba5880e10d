/*
 * Returns call-center logic text for a process and activity taken from the request path. It loads
 * /callcenter/config.json, looks up the process object and then the activity's resource name in
 * it, and returns that resource's content from under /callcenter/.
 */
package com.telvalia.rs;

import com.telvalia.util.ResourceHelper;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.springframework.stereotype.Component;

@Path("callcenter")
@Component
public class CallCenterService {
    static Logger log = Logger.getLogger(CallCenterService.class);
    static String AUTH_URL;
    static String LOGIN_URL;
    static String VUE_URL;
    static String USER_URL;

    /**
     * 获取逻辑，参数：流程名称，活动名称
     */
    @GET
    @Path("{process}/{activity}")
    public String getLogic(@PathParam("process") String process, @PathParam("activity") String activity) throws Exception {
        String config = ResourceHelper.getString("/callcenter/config.json");
        JSONObject json = new JSONObject(config);
        // getJSONObject and getString throw a JSONException when the process or activity key is
        // missing, so an unknown pair fails the request.
        JSONObject processJson = json.getJSONObject(process);
        String logicName = processJson.getString(activity);
        String result = ResourceHelper.getString("/callcenter/" + logicName);
        return result;
    }
}
