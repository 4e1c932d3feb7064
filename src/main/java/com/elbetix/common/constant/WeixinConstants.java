/*
 * Public static string constants for the corp id, app id and agent id.
 */
package com.elbetix.common.constant;

public class WeixinConstants {

    public static final String corpid = "YOUR_CORPID";

    public static final String appid = "YOUR_APPID";

    public static final String agentid = "YOUR_AGENTID";
}
