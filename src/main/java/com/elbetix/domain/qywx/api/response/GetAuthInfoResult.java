/*
 * Reply of the auth-info request; snake_case field names match the JSON keys so JSONUtil can map
 * them by name.
 */
package com.elbetix.domain.qywx.api.response;

import java.util.List;

import lombok.Data;

@Data
public class GetAuthInfoResult {

    private Integer errcode;

    private String errmsg;

    private AuthCorpInfo auth_corp_info;

    private AuthInfo auth_info;

    @Data
    public static class AuthCorpInfo {

        private String corpid;

        private String corp_name;
    }

    @Data
    public static class AuthInfo {

        /**
         * The agents granted, each with an id and a name.
         */
        private List<Agent> agent;
    }

    @Data
    public static class Agent {

        private Integer agentid;

        private String name;
    }
}
