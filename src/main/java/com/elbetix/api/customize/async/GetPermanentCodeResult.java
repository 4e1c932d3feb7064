/*
 * Reply of a permanent-code request: error fields, the permanent code, the authorizing corp and
 * user, and a state string; the snake_case names match the JSON keys.
 */
package com.elbetix.api.customize.async;

import com.elbetix.domain.qywx.api.response.GetAuthInfoResult;

import lombok.Data;

@Data
public class GetPermanentCodeResult {

    private Integer errcode;

    private String errmsg;

    private String permanent_code;

    private GetAuthInfoResult.AuthCorpInfo auth_corp_info;

    private AuthUserInfo auth_user_info;

    private String state;

    @Data
    public static class AuthUserInfo {

        private String userid;

        private String open_userid;

        private String name;

        private String avatar;
    }
}
