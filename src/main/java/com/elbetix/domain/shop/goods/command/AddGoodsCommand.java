/*
 * Insert payload for goods that reuses all entity fields.
 */
package com.elbetix.domain.shop.goods.command;

import com.elbetix.domain.shop.goods.db.ShopGoodsEntity;

public class AddGoodsCommand extends ShopGoodsEntity {
}
