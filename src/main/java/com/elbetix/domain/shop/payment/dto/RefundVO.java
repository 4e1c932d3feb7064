/*
 * Refund response mapped from JSON: a success flag and a message.
 */
package com.elbetix.domain.shop.payment.dto;

import lombok.Data;

@Data
public class RefundVO {

    private Boolean success;

    private String msg;
}
