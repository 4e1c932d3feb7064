/*
 * Domain model type carrying the goods entity's fields.
 */
package com.elbetix.domain.shop.goods.model;

import com.elbetix.domain.shop.goods.db.ShopGoodsEntity;

public class GoodsModel extends ShopGoodsEntity {
}
