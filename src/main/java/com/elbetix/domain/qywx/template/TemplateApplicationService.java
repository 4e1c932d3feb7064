/*
 * Reads and updates per-app template settings, and requests a suite access token from the remote
 * API.
 */
package com.elbetix.domain.qywx.template;

import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elbetix.domain.qywx.api.QywxApiUtil;
import com.elbetix.domain.qywx.template.command.UpdateTemplateCommand;
import com.elbetix.domain.qywx.template.db.QyTemplateEntity;
import com.elbetix.domain.qywx.template.db.QyTemplateMapper;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class TemplateApplicationService {

    private final QyTemplateMapper qyTemplateMapper;

    public QyTemplateEntity getByAppid(String appid) {
        // selectOne throws when several rows share the appid and returns null when none does.
        return qyTemplateMapper.selectOne(new LambdaQueryWrapper<QyTemplateEntity>().eq(QyTemplateEntity::getAppid, appid));
    }

    public String getSuiteAccessToken(String suiteId, String secret, String suiteTicket) {
        // Suite id, secret and ticket form the JSON body of the token request.
        String body = JSONUtil.createObj()
                .set("suite_id", suiteId)
                .set("suite_secret", secret)
                .set("suite_ticket", suiteTicket)
                .toString();
        String response = HttpRequest.post(QywxApiUtil.baseUrl() + "/cgi-bin/service/get_suite_token").body(body).execute().body();
        // Returns only suite_access_token; a reply without it yields null, and the token is not
        // stored here.
        return JSONUtil.parseObj(response).getStr("suite_access_token");
    }

    public void updateTemplate(UpdateTemplateCommand command) {
        // Updates the row matching the command's id.
        command.updateById();
    }
}
