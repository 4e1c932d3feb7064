/*
 * Returned by order creation: the generated order id, the business order id and the summed amount.
 */
package com.elbetix.domain.shop.order.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CreateOrderResult {

    private Long orderId;

    private String bizOrderId;

    private BigDecimal totalAmount;
}
