/*
 * Result of an order lookup by openid or user id: the matching orders, their lines, and the
 * distinct goods those lines reference. These are three flat lists that the caller joins by id.
 */
package com.elbetix.domain.shop.order.dto;

import com.elbetix.domain.shop.goods.db.ShopGoodsEntity;
import com.elbetix.domain.shop.order.db.ShopOrderEntity;
import com.elbetix.domain.shop.order.db.ShopOrderGoodsEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class GetOrdersByOpenIdDTO {

    private List<ShopOrderEntity> orders;

    private List<ShopOrderGoodsEntity> orderGoods;

    private List<ShopGoodsEntity> goods;
}
