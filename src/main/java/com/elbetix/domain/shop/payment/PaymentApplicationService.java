/*
 * Sends refund requests to the external payment endpoint whose base address is injected from the
 * payment.url property.
 */
package com.elbetix.domain.shop.payment;

import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;

import com.elbetix.domain.shop.payment.dto.RefundVO;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PaymentApplicationService {

    private final String paymentUrl;

    public PaymentApplicationService(@Value("${payment.url}") String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    /**
     * Posts the arguments as one JSON object to paymentUrl + "/refund" and maps the response body
     * onto RefundVO. money is an int and is sent as given, with no conversion here.
     */
    public RefundVO refund(String bizId, String appId, String bizOrderId, String ucid, String reason, int money) {
        String body = JSONUtil.createObj()
                .set("bizId", bizId)
                .set("appId", appId)
                .set("bizOrderId", bizOrderId)
                .set("ucid", ucid)
                .set("reason", reason)
                .set("money", money)
                .toString();
        // A blocking call; the response status is not inspected, and only the body is parsed.
        return JSONUtil.toBean(HttpRequest.post(paymentUrl + "/refund").body(body).execute().body(), RefundVO.class);
    }
}
