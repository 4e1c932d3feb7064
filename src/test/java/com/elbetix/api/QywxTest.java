/*
 * Covers the WeCom suite endpoints: suite access token, authorisation callbacks, permanent codes,
 * auth info and URL verification. Two suite templates are inserted before each test. Every
 * callback is built by encrypting and signing a plaintext with the same token and AES key that the
 * templates store, so the server can verify and decrypt it. Tests that need a suite access token
 * first call getSuiteAccessToken and then read the stored value back from the table.
 */
package com.elbetix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.elbetix.api.controller.ShopController;
import com.elbetix.api.customize.async.QyAsyncTaskFactory;

import me.chanjar.weixin.common.util.crypto.SHA1;
import me.chanjar.weixin.common.util.crypto.WxCryptUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class QywxTest extends ApiTest {

    /**
     * Encoding AES key shared by the template rows and the callback helper; if the two sides
     * differ, decryption fails.
     */
    private static final String AES_KEY = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG";

    @BeforeEach
    void template() {
        // Template 1 has suite ticket tk0 and template 2 has none; both use token tok and corp
        // wwcorp.
        sql("INSERT INTO qy_template (id, appid, corpid, suite_id, secret, suite_ticket, token, encoding_aes_key) VALUES "
                + "(1, 'app1', 'wwcorp', 'suite1', 'sec', 'tk0', 'tok', '" + AES_KEY + "'), (2, 'app2', 'wwcorp', 'suite2', 'sec', NULL, 'tok', '" + AES_KEY + "')");
    }

    @Test
    void suiteAccessTokenIsFetchedAndStored() throws Exception {
        mvc.perform(get("/api/qy/getSuiteAccessToken?appid=app1")).andExpect(content().string("success"));
        // A stored token prefixed st- shows the fetch succeeded for app1.
        assertEquals(1L, value("SELECT COUNT(*) FROM qy_template WHERE appid = 'app1' AND suite_access_token LIKE 'st-%'"));
        // app2 has no suite ticket, and its request answers fail.
        mvc.perform(get("/api/qy/getSuiteAccessToken?appid=app2")).andExpect(content().string("fail"));
    }

    @Test
    void authorisedCorpIsStoredOnceAndAnswersAuthInfoAndAppCallback() throws Exception {
        mvc.perform(get("/api/qy/getSuiteAccessToken?appid=app1"));
        String token = (String) value("SELECT suite_access_token FROM qy_template WHERE id = 1");
        String authCreated = "<xml><SuiteId>suite1</SuiteId><AuthCode>ac1</AuthCode><InfoType>%s</InfoType></xml>";
        // Both callbacks carry auth code ac1 with different info types, and each is logged as its
        // own qy_auth row, which gives the count of 2.
        mvc.perform(callback(post("/api/qy/callback/command"), "suite1", String.format(authCreated, "create_auth"))).andExpect(content().string("success"));
        mvc.perform(callback(post("/api/qy/callback/command"), "suite1", String.format(authCreated, "reset_permanent_code")));
        // Passes the token read back from the table together with a second auth code, ac2.
        mvc.perform(get("/api/qy/getPermanentCode?appid=app1&authCode=ac2&suiteAccessToken=" + token)).andExpect(content().string("success"));
        assertEquals(2L, value("SELECT COUNT(*) FROM qy_auth WHERE info_type IN ('create_auth', 'reset_permanent_code') AND auth_code = 'ac1'"));
        // Two distinct corps end up with stored permanent codes prefixed pc-, and the total count
        // shows one row each.
        assertEquals(2L, value("SELECT COUNT(DISTINCT corpid) FROM qy_auth_corp_info WHERE appid = 'app1' AND permanent_code LIKE 'pc-%'"));
        assertEquals(2L, value("SELECT COUNT(*) FROM qy_auth_corp_info"));
        // MIN picks one of the two corps deterministically so that its permanent code can be read.
        String corpid = (String) value("SELECT MIN(corpid) FROM qy_auth_corp_info");
        String permanentCode = (String) value("SELECT permanent_code FROM qy_auth_corp_info WHERE corpid = '" + corpid + "'");
        String authInfo = "/api/qy/getAuthInfo?suiteAccessToken=" + token + "&corpid=" + corpid + "&permanentCode=";
        mvc.perform(get(authInfo + permanentCode))
                .andExpect(jsonPath("$.errcode").value(0))
                .andExpect(jsonPath("$.auth_corp_info.corpid").value(corpid))
                .andExpect(jsonPath("$.auth_info.agent[0].agentid").value(1000001));
        // A wrong permanent code yields errcode 40084 instead of auth info.
        mvc.perform(get(authInfo + "wrong")).andExpect(jsonPath("$.errcode").value(40084));
        // For the app callback the receive id is the authorised corp id, and the decrypted echostr
        // comes back unchanged.
        mvc.perform(callback(get("/api/qy/callback/app"), corpid, "echo-app")).andExpect(content().string("echo-app"));
    }

    @Test
    void suiteTicketCallbackUpdatesTheTemplate() throws Exception {
        String ticket = "<xml><SuiteId>suite1</SuiteId><InfoType>suite_ticket</InfoType><SuiteTicket>tk1</SuiteTicket></xml>";
        // A suite_ticket message replaces tk0 with tk1.
        mvc.perform(callback(post("/api/qy/callback/data"), "suite1", ticket)).andExpect(content().string("success"));
        String event = "<xml><ToUserName>wwcorp</ToUserName><MsgType>event</MsgType><Event>enter_agent</Event></xml>";
        mvc.perform(callback(post("/api/qy/callback/data"), "suite1", event)).andExpect(content().string("success"));
        // The join needs a qy_auth row that shares the template's suite id, and both tickets must
        // read tk1.
        assertEquals("tk1 tk1", value("SELECT CONCAT_WS(' ', t.suite_ticket, a.suite_ticket) FROM qy_template t JOIN qy_auth a ON a.suite_id = t.suite_id"));
    }

    @Test
    void callbackUrlsAreVerifiedBySignatureAndReceiveId() throws Exception {
        // URL verification on both the data and command paths returns the decrypted echostr when
        // the receive id is wwcorp.
        mvc.perform(callback(get("/api/qy/callback/data"), "wwcorp", "echo-1")).andExpect(content().string("echo-1"));
        mvc.perform(callback(get("/api/qy/callback/command"), "wwcorp", "echo-2")).andExpect(content().string("echo-2"));
        // Adding a bad msg_signature value makes verification fail.
        assertEquals("验证失败", errorOf(callback(get("/api/qy/callback/data"), "wwcorp", "echo").param("msg_signature", "bad")));
        // Encrypting for the receive id other also fails verification.
        assertEquals("验证失败", errorOf(callback(get("/api/qy/callback/data"), "other", "echo")));
        // A POST body encrypted for the receive id other gets the decryption-failure error
        // instead.
        assertEquals("解密失败", errorOf(callback(post("/api/qy/callback/command"), "other", "<xml/>")));
    }

    @Test
    void mainMethodsRun() throws Exception {
        // Only checks that these main methods run without throwing.
        QyAsyncTaskFactory.main(new String[0]);
        QyAsyncTaskFactory.main2(new String[0]);
        ShopController.main(new String[0]);
    }

    /**
     * Builds a signed callback: the plaintext is encrypted with token tok, AES_KEY and the receive
     * id, and msg_signature is the SHA-1 signature over token, timestamp, nonce and ciphertext.
     */
    private MockHttpServletRequestBuilder callback(MockHttpServletRequestBuilder request, String receiveId, String plain) {
        // A fixed 16-character random string, with the fixed timestamp and nonce, makes the same
        // plaintext produce the same request.
        String encrypted = new WxCryptUtil("tok", AES_KEY, receiveId).encrypt("0123456789abcdef", plain);
        request.param("timestamp", "1700000000").param("nonce", "n1").param("appid", "app1")
                .param("msg_signature", SHA1.gen("tok", "1700000000", "n1", encrypted));
        // XML messages are posted wrapped in an Encrypt element, while any other text is sent as
        // the echostr that URL verification decrypts and returns.
        return plain.startsWith("<xml") ? request.content("<xml><Encrypt><![CDATA[" + encrypted + "]]></Encrypt></xml>") : request.param("echostr", encrypted);
    }
}
