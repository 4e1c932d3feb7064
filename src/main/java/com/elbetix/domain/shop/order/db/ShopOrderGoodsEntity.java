/*
 * Row of shop_order_goods: one goods item bought from one cabinet cell within an order.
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
@TableName("shop_order_goods")
public class ShopOrderGoodsEntity extends BaseEntity<ShopOrderGoodsEntity> {

    @TableId(type = IdType.AUTO)
    private Long orderGoodsId;

    private Long orderId;

    private Long goodsId;

    /**
     * goodsName and price are copied from the goods record when the order is created, so later
     * edits to the goods row leave them unchanged.
     */
    private String goodsName;

    private Long cellId;

    private Integer quantity;

    private BigDecimal price;

    private BigDecimal totalAmount;

    /**
     * Set to 1 at creation; the order lookups filter on values 2 and 5.
     */
    private Integer status;
}
