/*
 * Envelope of a signed request: a timestamp, a sign and a typed bizContent parsed from JSON.
 */
package com.elbetix.domain.shop.payment.dto;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class CommonRequest<T> {

    private String timestamp;

    private String sign;

    private T bizContent;

    /**
     * Returns null rather than throwing when the body is not a JSON object, or when bizContent or
     * sign is missing or blank. timestamp may be absent.
     */
    public static <T> CommonRequest<T> build(String body, Class<T> bizContentClass) {
        if (!JSONUtil.isTypeJSONObject(body)) {
            return null;
        }
        JSONObject json = JSONUtil.parseObj(body);
        if (StringUtils.isAnyBlank(json.getStr("bizContent"), json.getStr("sign"))) {
            return null;
        }
        CommonRequest<T> request = new CommonRequest<>();
        request.setTimestamp(json.getStr("timestamp"));
        request.setSign(json.getStr("sign"));
        // bizContent is read as a string and then converted, so it parses whether it arrived as a
        // nested object or as a JSON string.
        request.setBizContent(JSONUtil.toBean(json.getStr("bizContent"), bizContentClass));
        return request;
    }
}
