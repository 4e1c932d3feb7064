/*
 * Goods response type with exactly SearchGoodsDO's fields, stock included.
 */
package com.elbetix.domain.shop.goods.dto;

import com.elbetix.domain.shop.goods.db.SearchGoodsDO;

public class ShopGoodsDTO extends SearchGoodsDO {
}
