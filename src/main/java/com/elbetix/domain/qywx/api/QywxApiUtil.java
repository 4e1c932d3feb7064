/*
 * Static helpers for the remote API, whose base URL comes from the qywx.base-url property.
 */
package com.elbetix.domain.qywx.api;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;

import com.elbetix.domain.qywx.api.response.GetAuthInfoResult;

public class QywxApiUtil {

    public static String baseUrl() {
        // Read on every call through the Spring context, so the context must be running.
        return SpringUtil.getProperty("qywx.base-url");
    }

    public static GetAuthInfoResult getAuthInfo(String suiteAccessToken, String corpid, String permanentCode) {
        String body = JSONUtil.createObj().set("auth_corpid", corpid).set("permanent_code", permanentCode).toString();
        // The token goes in the query string, and corpid with the permanent code goes in the JSON
        // body. The reply is mapped as is, without checking errcode.
        String response = HttpRequest.post(baseUrl() + "/cgi-bin/service/v2/get_auth_info?suite_access_token=" + suiteAccessToken)
                .body(body)
                .execute()
                .body();
        return JSONUtil.toBean(response, GetAuthInfoResult.class);
    }
}
