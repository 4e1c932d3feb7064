/*
 * Drives the monitor and WeChat redirect endpoints through MockMvc on the ApiTest base and
 * compares exact response text and whole Location URLs. Because whole URLs are compared, any
 * change in parameter order or encoding breaks these checks.
 */
package com.elbetix.api;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.junit.jupiter.api.Test;

class MonitorAndRedirectTest extends ApiTest {

    /**
     * Prefix shared by every expected OAuth authorize URL; each expectation appends the app id and
     * the rest of the query.
     */
    private static final String AUTHORIZE = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=";

    /**
     * Corp-app authorize prefix whose redirect_uri is the encoded shop-api path ending in a slash,
     * so each check appends only the target handler name such as approvalRedirect.
     */
    private static final String QY_REDIRECT = AUTHORIZE + "YOUR_CORPID&redirect_uri=http%3A%2F%2Fwxshop.example%2Fshop-api%2Fapi%2Fshop%2F";

    private static final String QY_TAIL = "&response_type=code&scope=snsapi_base&state=STATE&agentid=YOUR_AGENTID#wechat_redirect";

    @Test
    void monitorAnswersTimeRedisAddressAndRedisReadWrite() throws Exception {
        mvc.perform(get("/api/monitor/time")).andExpect(content().string(startsWith("version 0.0.1 time:")));
        mvc.perform(get("/api/monitor/redisIp")).andExpect(content().string("Redis服务ip:127.0.0.1 端口:6379"));
        mvc.perform(get("/api/monitor/testRedis")).andExpect(content().string("Redis连接正常，读写测试通过"));
    }

    @Test
    void redirectsCarryStateParametersAndDevice() throws Exception {
        // The parameter is named token=abc and has an empty value; its equals sign becomes an
        // underscore, giving state token_abc, while shopId=5 travels inside redirect_uri.
        mvc.perform(get("/api/shop/wechatAuth?shopId=5").param("token=abc", "")).andExpect(redirectedUrl(AUTHORIZE
                + "YOUR_APPID&redirect_uri=http%3A%2F%2Fwxshop.example%2Fshop%3FshopId%3D5&response_type=code&scope=snsapi_base&state=token_abc#wechat_redirect"));
        // With no parameters, redirect_uri is the bare shop URL and state is the literal word
        // state.
        mvc.perform(get("/api/shop/wechatAuth")).andExpect(redirectedUrl(AUTHORIZE
                + "YOUR_APPID&redirect_uri=http%3A%2F%2Fwxshop.example%2Fshop&response_type=code&scope=snsapi_base&state=state#wechat_redirect"));
        // An ampersand in shopId is encoded twice, first as %26 inside the shop URL and then as
        // %2526 when redirect_uri is encoded, so scope=x never becomes its own authorize
        // parameter; in state it is encoded once as %26.
        mvc.perform(get("/api/shop/wechatAuth").param("shopId", "5&scope=x").param("token=a&b", "")).andExpect(redirectedUrl(AUTHORIZE
                + "YOUR_APPID&redirect_uri=http%3A%2F%2Fwxshop.example%2Fshop%3FshopId%3D5%2526scope%253Dx&response_type=code&scope=snsapi_base&state=token_a%26b#wechat_redirect"));
        mvc.perform(get("/api/shop/qy/wechatAuth")).andExpect(redirectedUrl(QY_REDIRECT + "approvalRedirect" + QY_TAIL));
        mvc.perform(get("/api/shop/qy/wechatAuth/asset")).andExpect(redirectedUrl(QY_REDIRECT + "approvalAssetRedirect" + QY_TAIL));
        // An iPhone user agent goes to homeRedirect, while a desktop agent and a missing header
        // both go to adminRedirect.
        mvc.perform(get("/api/shop/qy/wechatAuth/home").header("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) Mobile/15E148"))
                .andExpect(redirectedUrl(QY_REDIRECT + "homeRedirect" + QY_TAIL));
        mvc.perform(get("/api/shop/qy/wechatAuth/home").header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/120.0"))
                .andExpect(redirectedUrl(QY_REDIRECT + "adminRedirect" + QY_TAIL));
        mvc.perform(get("/api/shop/qy/wechatAuth/home")).andExpect(redirectedUrl(QY_REDIRECT + "adminRedirect" + QY_TAIL));
        // The incoming corpid=other is dropped: the shop URL carries YOUR_CORPID, device APP, the
        // code and the approval list fragment.
        mvc.perform(get("/api/shop/approvalRedirect?code=X&corpid=other"))
                .andExpect(redirectedUrl("http://wxshop.example/shop?corpid=YOUR_CORPID&device=APP&code=X#/approval/list"));
        mvc.perform(get("/api/shop/approvalAssetRedirect?code=Y"))
                .andExpect(redirectedUrl("http://wxshop.example/shop?corpid=YOUR_CORPID&device=APP&code=Y#/approvalAsset/list"));
        mvc.perform(get("/api/shop/homeRedirect?code=Z")).andExpect(redirectedUrl("http://wxshop.example/shop?corpid=YOUR_CORPID&device=APP&code=Z"));
        // Although the request says device=APP, the admin redirect goes to shop-admin with device
        // PC.
        mvc.perform(get("/api/shop/adminRedirect?code=W&device=APP"))
                .andExpect(redirectedUrl("http://wxshop.example/shop-admin?corpid=YOUR_CORPID&device=PC&code=W"));
    }
}
