/*
 * Handles WeCom third-party suite callbacks and token upkeep, all keyed by an appid that selects
 * one stored template row holding token, AES key, corpid, suiteId, secret, ticket and suite access
 * token. GET callback endpoints verify the URL with WXBizMsgCrypt and echo the decrypted echostr.
 * POST callbacks are decrypted and parsed by parseXml, then dispatched on InfoType: a suite_ticket
 * is saved on the template, and create_auth or reset_permanent_code starts a permanent-code
 * exchange using the suite access token already stored on it. That token is written only by
 * getSuiteAccessToken, which needs a saved ticket, so the ticket callback must come before the
 * token refresh, and the refresh before the auth callbacks.
 */
package com.elbetix.api.controller;

import com.elbetix.api.customize.async.QyAsyncTaskFactory;
import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.common.utils.weixin.aes.WXBizMsgCrypt;
import com.elbetix.domain.qywx.api.QywxApiUtil;
import com.elbetix.domain.qywx.api.response.GetAuthInfoResult;
import com.elbetix.domain.qywx.auth.AuthApplicationService;
import com.elbetix.domain.qywx.auth.command.AddAuthCommand;
import com.elbetix.domain.qywx.authCorpInfo.AuthCorpInfoApplicationService;
import com.elbetix.domain.qywx.authCorpInfo.db.QyAuthCorpInfoEntity;
import com.elbetix.domain.qywx.template.TemplateApplicationService;
import com.elbetix.domain.qywx.template.command.UpdateTemplateCommand;
import com.elbetix.domain.qywx.template.db.QyTemplateEntity;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 企业微信接口
 *
 */
@Slf4j
@RestController
@RequestMapping("/api/qy")
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RequiredArgsConstructor
public class QywxController {

    /**
     * Loads the template row for an appid; nearly every endpoint here reads its credentials from
     * that row, and updates store tickets and tokens back on it.
     */
    private final TemplateApplicationService templateApplicationService;

    /**
     * Appends a record for each suite_ticket, create_auth and reset_permanent_code callback.
     */
    private final AuthApplicationService authApplicationService;

    /**
     * Lists the corps that authorized an appid; validateAppCallback tries each of their corpids.
     */
    private final AuthCorpInfoApplicationService authCorpInfoApplicationService;


    /**
     * Manual trigger for the permanent-code exchange that handleCommandCallback otherwise starts
     * on its own.
     */
    @GetMapping("/getPermanentCode")
    public String getPermanentCode(@RequestParam String suiteAccessToken,@RequestParam String authCode,@RequestParam String appid){
        try {
            // On failure the exception message is returned as the response body instead of an HTTP
            // error.
            return QyAsyncTaskFactory.getPermanentCode(suiteAccessToken,authCode,appid);
        } catch (Exception e){
            log.error("getPermanentCode error",e);
            return e.getLocalizedMessage();
        }
    }

    /**
     * 获取suite_access_token
     *
     * @param appid
     * @return
     */
    @GetMapping("/getSuiteAccessToken")
    public String getSuiteAccessToken(@RequestParam String appid){
        try {
            QyTemplateEntity template  = templateApplicationService.getByAppid(appid);
            // The token is derived from three stored values, so a template that has not yet
            // received a suite_ticket callback has no ticket to pass here.
            String suiteAccessToken = templateApplicationService.getSuiteAccessToken(template.getSuiteId(),template.getSecret(),template.getSuiteTicket());
            // A blank token returns "fail" and leaves the stored template unchanged.
            if(!StringUtils.isNotBlank(suiteAccessToken)){
                return "fail";
            }
            UpdateTemplateCommand command = new UpdateTemplateCommand();
            // Copies every matching property from the loaded row, so the update writes back the
            // existing values together with the new token rather than clearing them.
            BeanUtils.copyProperties(template,command);
            command.setId(template.getId());
            command.setSuiteAccessToken(suiteAccessToken);
            templateApplicationService.updateTemplate(command);
            return "success";
        } catch (Exception e){
            log.error("getPermanentCode error",e);
            return e.getLocalizedMessage();
        }
    }

    /**
     * 获取企业授权信息
     *
     * @param suiteAccessToken
     * @param corpid
     * @param permanentCode
     * @return
     */
    @GetMapping("/getAuthInfo")
    public GetAuthInfoResult getAuthInfo(@RequestParam String suiteAccessToken,
                                         @RequestParam String corpid,
                                         @RequestParam String permanentCode) {
        try {
            // Failures are turned into an ApiException with ErrorCode.FAILED rather than returned
            // as text.
            return QywxApiUtil.getAuthInfo(suiteAccessToken, corpid, permanentCode);
        } catch (Exception e) {
            log.error("getAuthInfo error", e);
            throw new ApiException(ErrorCode.FAILED, "获取企业授权信息失败", e);
        }
    }

    /**
     * 获取企业微信回调验证
     *
     * @param msg_signature
     * @param timestamp
     * @param nonce
     * @param echostr
     * @return
     */
    @GetMapping("/callback/data")
    public String validateDataCallback(
            @RequestParam String msg_signature,
            @RequestParam String timestamp,
            @RequestParam String nonce,
            @RequestParam String echostr,
            @RequestParam String appid) {
        try {
            // 获取企业微信配置信息
            QyTemplateEntity template  = templateApplicationService.getByAppid(appid);
            String token = template.getToken();
            String encodingAesKey = template.getEncodingAESKey();
            // For data and command URL checks the receive id is the template's corpid, whereas
            // parseXml decrypts POST bodies with the suiteId.
            String corpId = template.getCorpid();
            WXBizMsgCrypt wxCrypt = new WXBizMsgCrypt(token, encodingAesKey, corpId);
            // 验证回调URL
            return wxCrypt.VerifyURL(msg_signature, timestamp, nonce, echostr);
        } catch (Exception e) {
            log.error("验证失败", e);
            throw new ApiException(ErrorCode.FAILED, "验证失败", e);
        }
    }

    /**
     * 获取企业微信应用回调验证，依次使用已授权企业的CorpId尝试验证
     *
     * @param msg_signature
     * @param timestamp
     * @param nonce
     * @param echostr
     * @return
     */
    @GetMapping("/callback/app")
    public String validateAppCallback(
            @RequestParam String msg_signature,
            @RequestParam String timestamp,
            @RequestParam String nonce,
            @RequestParam String echostr,
            @RequestParam String appid) {
        try {
            // The first corp whose corpid verifies wins; with an empty list or no match the loop
            // ends and the request fails.
            List<QyAuthCorpInfoEntity> authCorpInfoList = authCorpInfoApplicationService.getByAppid(appid);
            for (QyAuthCorpInfoEntity qyAuthCorpInfo:authCorpInfoList) {
                try {
                    // 获取企业微信配置信息
                    QyTemplateEntity template  = templateApplicationService.getByAppid(appid);
                    String token = template.getToken();
                    String encodingAesKey = template.getEncodingAESKey();
                    // Only the receive id changes between attempts; token and AES key always come
                    // from the same template.
                    String corpId = qyAuthCorpInfo.getCorpid();
                    WXBizMsgCrypt wxCrypt = new WXBizMsgCrypt(token, encodingAesKey, corpId);
                    // 验证回调URL
                    return wxCrypt.VerifyURL(msg_signature, timestamp, nonce, echostr);
                } catch (Exception e) {
                    // 当前企业验证失败，继续尝试下一个
                }

            }
            log.error("验证失败");
            throw new ApiException(ErrorCode.FAILED, "验证失败");
        } catch (Exception e) {
            log.error("验证失败", e);
            throw new ApiException(ErrorCode.FAILED, "验证失败", e);
        }
    }


    @PostMapping("/callback/data")
    public String handleDataCallback(
            @RequestParam String msg_signature,
            @RequestParam String timestamp,
            @RequestParam String nonce,
            @RequestBody String encryptedData,
            @RequestParam String appid) {
        try {
            // Data callbacks reuse the command handler, so their InfoType values are handled
            // exactly as command callbacks are.
            this.handleCommandCallback(msg_signature, timestamp, nonce, encryptedData, appid);
            return "success";
        } catch (Exception e) {
            log.error("验证失败", e);
            throw new ApiException(ErrorCode.FAILED, "解密失败");
        }
    }

    @GetMapping("/callback/command")
    public String validateCommandCallback(
            @RequestParam String msg_signature,
            @RequestParam String timestamp,
            @RequestParam String nonce,
            @RequestParam String echostr,
            @RequestParam String appid) {
        // Command URL verification is the same check as data URL verification, with the template
        // corpid as receive id.
        return this.validateDataCallback(msg_signature, timestamp, nonce, echostr, appid);
    }

    /**
     * 处理企业微信数据回调
     *
     * @param msg_signature
     * @param timestamp
     * @param nonce
     * @param encryptedData
     * @return
     */
    @PostMapping("/callback/command")
    public String handleCommandCallback(
            @RequestParam String msg_signature,
            @RequestParam String timestamp,
            @RequestParam String nonce,
            @RequestBody String encryptedData,
            @RequestParam String appid) {
        // Decryption or parse errors surface here as an ApiException thrown from parseXml.
        Element root = this.parseXml(msg_signature, timestamp, nonce, encryptedData, appid);
        // 获取关键字段值
        NodeList  InfoTypeNode = root.getElementsByTagName("InfoType");
        // A missing InfoType yields an empty string, which matches no case, so the callback is
        // still answered "success".
        String InfoType = InfoTypeNode.getLength() > 0 ? InfoTypeNode.item(0).getTextContent() : "";
        switch (InfoType){
            case "suite_ticket":
                // 处理 suite_ticket
                NodeList  SuiteTicketNode = root.getElementsByTagName("SuiteTicket");
                // Assumes the element exists whenever InfoType is suite_ticket.
                String SuiteTicket = SuiteTicketNode.item(0).getTextContent();
                NodeList  SuiteIdNode = root.getElementsByTagName("SuiteId");
                String SuiteId = SuiteIdNode.item(0).getTextContent();
                QyTemplateEntity template  = templateApplicationService.getByAppid(appid);
                // Only id and suiteTicket are set, unlike getSuiteAccessToken, which first copies
                // the whole row into the command.
                UpdateTemplateCommand command = new UpdateTemplateCommand();
                command.setId(template.getId());
                command.setSuiteTicket(SuiteTicket);
                templateApplicationService.updateTemplate(command);
                AddAuthCommand authCommand = new AddAuthCommand();
                authCommand.setSuiteId(SuiteId);
                authCommand.setInfoType(InfoType);
                authCommand.setTimeStamp(timestamp);
                authCommand.setSuiteTicket(SuiteTicket);
                // Each ticket push is also recorded with the callback's timestamp and suiteId.
                authApplicationService.addAuth(authCommand);
                break;
            // Both events share one path: record the auth code, then exchange it.
            case "create_auth":
            case "reset_permanent_code":
                NodeList  AuthCodeNode = root.getElementsByTagName("AuthCode");
                String AuthCode = AuthCodeNode.item(0).getTextContent();
                NodeList  SuiteIdNode1 = root.getElementsByTagName("SuiteId");
                String SuiteId1 = SuiteIdNode1.item(0).getTextContent();
                QyTemplateEntity template1  = templateApplicationService.getByAppid(appid);
                AddAuthCommand authCommand1 = new AddAuthCommand();
                authCommand1.setSuiteId(SuiteId1);
                authCommand1.setInfoType(InfoType);
                authCommand1.setTimeStamp(timestamp);
                authCommand1.setAuthCode(AuthCode);
                authApplicationService.addAuth(authCommand1);
                // Uses the token stored by the last getSuiteAccessToken call, not a freshly
                // fetched one.
                String suiteAccessToken = template1.getSuiteAccessToken();
                QyAsyncTaskFactory.getPermanentCode(suiteAccessToken,AuthCode,appid);
                break;
        }
        // Returned for every InfoType, handled or not.
        return "success";
    }

    /**
     * 解析
     *
     * @param msg_signature
     * @param timestamp
     * @param nonce
     * @param encryptedData
     * @return
     */
    private Element parseXml(String msg_signature, String timestamp, String nonce, String encryptedData, String appid) {
        try {
            QyTemplateEntity template  = templateApplicationService.getByAppid(appid);
            String token = template.getToken();
            String encodingAesKey = template.getEncodingAESKey();
            // Encrypted POST bodies use the suiteId as receive id, not the corpid used for URL
            // verification.
            String SuiteId = template.getSuiteId();
            // 创建消息加解密对象
            WXBizMsgCrypt wxCrypt = new WXBizMsgCrypt(token, encodingAesKey, SuiteId);
            // 解密消息内容
            String xmlContent = wxCrypt.DecryptMsg(msg_signature, timestamp, nonce, encryptedData);
            // 解析 XML 数据
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁用 DOCTYPE 与外部实体
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // Together with the disallowed DOCTYPE, XInclude processing and entity expansion are
            // both turned off for the decrypted XML.
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(xmlContent);
            InputSource is = new InputSource(sr);
            // Only the root element is returned; callers look up fields by tag name beneath it.
            Document document = db.parse(is);
            // 获取根节点
            return  document.getDocumentElement();
        } catch (Exception e) {
            log.error("parseXml失败", e);
            // Signature, decryption and parse failures all become the same generic ApiException;
            // the cause is only in the log.
            throw new ApiException(ErrorCode.FAILED, "解密失败");
        }
    }

}
