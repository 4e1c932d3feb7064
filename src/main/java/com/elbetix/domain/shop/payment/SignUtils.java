/*
 * Checks a signature: the MD5 hex of bizContent, timestamp and appId, joined in that order, must
 * equal sign exactly.
 */
package com.elbetix.domain.shop.payment;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

public class SignUtils {

    public static boolean checkOpenSign(String appId, String sign, String body) {
        JSONObject json = JSONUtil.parseObj(body);
        return SecureUtil.md5(json.getStr("bizContent") + json.getStr("timestamp") + appId).equals(sign);
    }
}
