/*
 * Exchanges a temporary authorization code for a permanent code by POSTing to get_permanent_code
 * at QywxApiUtil.baseUrl(). It then stores the returned corporation and authorizing-user details
 * through AuthCorpInfoApplicationService. getPermanentCodeTask wraps the exchange in a Runnable
 * for later execution, while getPermanentCode runs it on the caller's thread and returns "success"
 * or "fail". Both routes share handleSuccessResponse, which fetches the service from the Spring
 * context, and handleErrorResponse, which only logs. getAuthInfo posts to get_auth_info and parses
 * the reply, and the two main methods parse fixed JSON text and log the results.
 */
package com.elbetix.api.customize.async;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;

import com.elbetix.domain.qywx.api.QywxApiUtil;
import com.elbetix.domain.qywx.api.response.GetAuthInfoResult;
import com.elbetix.domain.qywx.authCorpInfo.AuthCorpInfoApplicationService;
import com.elbetix.domain.qywx.authCorpInfo.command.AddAuthCorpInfoCommand;
import com.elbetix.domain.qywx.authCorpInfo.command.UpdateAuthCorpInfoCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QyAsyncTaskFactory {
    private static final Logger log = LoggerFactory.getLogger(QyAsyncTaskFactory.class);

    /**
     * The token, auth code and appid are captured by the lambda, and nothing is sent until run()
     * is called. Any HTTP or parsing exception is thrown from run() on whichever thread executes
     * it.
     */
    public static Runnable getPermanentCodeTask(String suiteAccessToken, String authCode,String appid) {
        return () -> {
            // 构造请求 URL
            String url = QywxApiUtil.baseUrl() + "/cgi-bin/service/v2/get_permanent_code?suite_access_token=" + suiteAccessToken;

            // 构造请求体
            java.util.Map<String, String> requestBody = new java.util.HashMap<>();
            // The auth code travels in the JSON body as {"auth_code": ...}, while the suite token
            // rides in the query string of the URL.
            requestBody.put("auth_code", authCode);
            // 发送 POST 请求并接收响应
            String response = HttpRequest.post(url)
                    .body(JSONUtil.toJsonStr(requestBody))
                    .execute()
                    .body();

            // 解析响应
            GetPermanentCodeResult result = JSONUtil.toBean(response, GetPermanentCodeResult.class);

            // 保存授权企业信息
            if (null == result.getErrcode() || 0 == result.getErrcode()) {
                // A missing errcode counts as success, the same as 0. A reply carrying only errmsg
                // plus data, like the text main2 parses, is still stored.
                handleSuccessResponse(result, suiteAccessToken, authCode, appid);
            } else {
                handleErrorResponse(result);
            }
        };
    }

    /**
     * Performs the same exchange as getPermanentCodeTask, but synchronously, and reports the
     * outcome. It returns "fail" for a non-zero errcode and "success" otherwise, including when
     * errcode is absent.
     */
    public static String getPermanentCode(String suiteAccessToken, String authCode, String appid) {
        // 构造请求 URL
        String url = QywxApiUtil.baseUrl() + "/cgi-bin/service/v2/get_permanent_code?suite_access_token=" + suiteAccessToken;

        // 构造请求体
        java.util.Map<String, String> requestBody = new java.util.HashMap<>();
        requestBody.put("auth_code", authCode);
        // 发送 POST 请求并接收响应
        String response = HttpRequest.post(url)
                .body(JSONUtil.toJsonStr(requestBody))
                .execute()
                .body();

        // 解析响应
        GetPermanentCodeResult result = JSONUtil.toBean(response, GetPermanentCodeResult.class);
        // Logging errcode before the branch leaves a trace of both outcomes; it prints null when
        // the reply had no errcode field.
        log.info("getPermanentCode errcode:{}", result.getErrcode());

        // 处理成功响应
        if (null == result.getErrcode() || 0 == result.getErrcode()) {
            handleSuccessResponse(result, suiteAccessToken, authCode, appid);
        } else {
            handleErrorResponse(result);
            // The error code and message were already logged by handleErrorResponse, so the caller
            // gets only this marker.
            return "fail";
        }

        return "success";
    }

    /**
     * Copies the permanent code, corp id and name, the authorizing user's id, open id, name and
     * avatar, and the state into a new command. The appid comes from the caller, not the reply.
     * Both auth_corp_info and auth_user_info must be present in the reply, or the chained getters
     * throw NullPointerException.
     */
    private static void handleSuccessResponse(GetPermanentCodeResult result, String suiteAccessToken, String authCode, String appid) {
        AddAuthCorpInfoCommand command = new AddAuthCorpInfoCommand();
        command.setPermanentCode(result.getPermanent_code());
        command.setCorpid(result.getAuth_corp_info().getCorpid());
        command.setCorpName(result.getAuth_corp_info().getCorp_name());
        command.setUserid(result.getAuth_user_info().getUserid());
        command.setOpenUserid(result.getAuth_user_info().getOpen_userid());
        command.setName(result.getAuth_user_info().getName());
        command.setAvatar(result.getAuth_user_info().getAvatar());
        command.setState(result.getState());
        command.setAppid(appid);
        // The service is fetched from the Spring context because these static methods have no
        // injected fields, so the context must be started before this runs.
        AuthCorpInfoApplicationService authCorpInfoApplicationService = SpringUtil.getBean(AuthCorpInfoApplicationService.class);
        authCorpInfoApplicationService.addAuthCorpInfo(command);

    }

    private static void handleErrorResponse(GetPermanentCodeResult result) {
        // Error replies are only logged, with code and message; nothing is stored for them.
        log.error("getPermanentCode failed, errcode:{} errmsg:{}", result.getErrcode(), result.getErrmsg());
    }

    /**
     * Sends the command's corp id and permanent code, with the suite token in the query string, to
     * get_auth_info and parses the reply into GetAuthInfoResult. Unlike the permanent-code path,
     * this check requires errcode to be present and equal to 0.
     */
    private static void getAuthInfo(UpdateAuthCorpInfoCommand updateAuthCorpInfoCommand, String suiteAccessToken) {
        String url = QywxApiUtil.baseUrl() + "/cgi-bin/service/v2/get_auth_info?suite_access_token=" + suiteAccessToken;

        java.util.Map<String, String> requestBody = new java.util.HashMap<>();
        requestBody.put("auth_corpid", updateAuthCorpInfoCommand.getCorpid());
        requestBody.put("permanent_code", updateAuthCorpInfoCommand.getPermanentCode());
        // 发送 POST 请求并接收响应
        String response = HttpRequest.post(url)
                .body(JSONUtil.toJsonStr(requestBody))
                .execute()
                .body();

        GetAuthInfoResult result = JSONUtil.toBean(response, GetAuthInfoResult.class);

        if (null != result.getErrcode() && 0 == result.getErrcode()) {

        }

    }

    /**
     * Parses a fixed get_permanent_code-shaped reply that has no errcode field. It logs the raw
     * text, the object's toString and the object serialized back to JSON, which lets the three be
     * compared to see which fields GetPermanentCodeResult picks up.
     */
    public static void main2(String[] args) throws Exception {
        String res = "{\n" +
                "\t\"errmsg\":\"ok\",\n" +
                "\t\"permanent_code\": \"xxxx\", \n" +
                "\t\"auth_corp_info\": \n" +
                "\t{\n" +
                "\t\t\"corpid\": \"xxxx\",\n" +
                "\t\t\"corp_name\": \"name\"\n" +
                "\t},\n" +
                "\t\"auth_user_info\":\n" +
                "\t{\n" +
                "\t\t\"userid\":\"aa\",\n" +
                "\t\t\"open_userid\":\"xxxxxx\",\n" +
                "\t\t\"name\":\"xxx\",\n" +
                "\t\t\"avatar\":\"http://xxx\"\n" +
                "\t},\n" +
                "\t\"register_code_info\":\n" +
                "\t{\n" +
                "\t\t\"register_code\":\"1111\",\n" +
                "\t\t\"template_id\":\"tpl111\",\n" +
                "\t\t\"state\":\"state001\"\n" +
                "\t},\n" +
                "\t\"state\":\"state001\"\n" +
                "}";

        GetPermanentCodeResult result = JSONUtil.toBean(res, GetPermanentCodeResult.class);
        log.info("res: {}", res);
        log.info("result: {}", result);
        log.info("result: {}", JSONUtil.toJsonStr(result));
    }

    /**
     * Does the same for a get_auth_info-shaped reply with errcode 0, a dealer corp, a detailed
     * auth_corp_info and two agents, mapped through GetAuthInfoResult.
     */
    public static void main(String[] args) throws Exception {
        String res = "{\n" +
                "    \"errcode\":0,\n" +
                "    \"errmsg\":\"ok\",\n" +
                "\t\"dealer_corp_info\": \n" +
                "\t{\n" +
                "\t\t\"corpid\": \"xxxx\",\n" +
                "\t\t\"corp_name\": \"name\"\n" +
                "\t},\n" +
                "\t\"auth_corp_info\": \n" +
                "\t{\n" +
                "\t\t\"corpid\": \"xxxx\",\n" +
                "\t\t\"corp_name\": \"name\",\n" +
                "\t\t\"corp_type\": \"verified\",\n" +
                "\t\t\"corp_square_logo_url\": \"yyyyy\",\n" +
                "\t\t\"corp_user_max\": 50,\n" +
                "\t\t\"corp_full_name\":\"full_name\",\n" +
                "\t\t\"verified_end_time\":1431775834,\n" +
                "\t\t\"subject_type\": 1,\n" +
                "\t\t\"corp_scale\": \"1-50人\",\n" +
                "\t\t\"corp_industry\": \"IT服务\",\n" +
                "\t\t\"corp_sub_industry\": \"计算机软件/硬件/信息服务\",\n" +
                "\t\t\"corp_ex_name\":{\n" +
                "\t\t\t\"name_list\":\"xx\"\n" +
                "\t\t}\n" +
                "\t},\n" +
                "\t\"auth_info\":\n" +
                "\t{\n" +
                "\t\t\"agent\" :\n" +
                "\t\t[\n" +
                "\t\t\t{\n" +
                "\t\t\t\t\"agentid\":1,\n" +
                "\t\t\t\t\"name\":\"NAME\",\n" +
                "\t\t\t\t\"round_logo_url\":\"xxxxxx\",\n" +
                "\t\t\t\t\"square_logo_url\":\"yyyyyy\",\n" +
                "\t\t\t\t\"appid\":1,\n" +
                "\t\t\t\t\"auth_mode\":1,\n" +
                "\t\t\t\t\"is_customized_app\":false,\n" +
                "\t\t\t\t\"auth_from_thirdapp\":false,\n" +
                "\t\t\t\t\"privilege\":\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"level\":1,\n" +
                "\t\t\t\t\t\"allow_party\":[1,2,3],\n" +
                "\t\t\t\t\t\"allow_user\":[\"zhansan\",\"lisi\"],\n" +
                "\t\t\t\t\t\"allow_tag\":[1,2,3],\n" +
                "\t\t\t\t\t\"extra_party\":[4,5,6],\n" +
                "\t\t\t\t\t\"extra_user\":[\"wangwu\"],\n" +
                "\t\t\t\t\t\"extra_tag\":[4,5,6]\n" +
                "\t\t\t\t},\n" +
                "\t\t\t\t\"shared_from\":\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"corpid\":\"wwyyyyy\",\n" +
                "\t\t\t\t\t\"share_type\": 1\n" +
                "\t\t\t\t}\n" +
                "\t\t\t},\n" +
                "\t\t\t{\n" +
                "\t\t\t\t\"agentid\":2,\n" +
                "\t\t\t\t\"name\":\"NAME2\",\n" +
                "\t\t\t\t\"round_logo_url\":\"xxxxxx\",\n" +
                "\t\t\t\t\"square_logo_url\":\"yyyyyy\",\n" +
                "\t\t\t\t\"appid\":5,\n" +
                "\t\t\t\t\"shared_from\":\n" +
                "\t\t\t\t{\n" +
                "\t\t\t\t\t\"corpid\":\"wwyyyyy\",\n" +
                "\t\t\t\t\t\"share_type\": 0\n" +
                "\t\t\t\t}\n" +
                "\t\t\t}\n" +
                "\t\t]\n" +
                "\t}\n" +
                "}";

        // The nested agent list, privilege arrays and shared_from objects exercise the deepest
        // mapping that GetAuthInfoResult has to handle.
        GetAuthInfoResult result = JSONUtil.toBean(res, GetAuthInfoResult.class);
        log.info("res: {}", res);
        log.info("result: {}", result);
        log.info("result: {}", JSONUtil.toJsonStr(result));
    }
}
