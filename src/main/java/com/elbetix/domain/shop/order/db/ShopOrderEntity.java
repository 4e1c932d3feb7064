/*
 * Row of shop_order. It holds the buyer, identified by openid or by internal user id, plus the
 * corpid, an external bizOrderId and the order's summed totalAmount.
 */
package com.elbetix.domain.shop.order.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("shop_order")
public class ShopOrderEntity extends BaseEntity<ShopOrderEntity> {

    /**
     * Auto-increment key filled in after insert; createOrder copies it into each line's orderId.
     */
    @TableId(type = IdType.AUTO)
    private Long orderId;

    private String corpid;

    private String openid;

    private Long qyUserId;

    private String ucid;

    private String bizOrderId;

    private BigDecimal totalAmount;
}
