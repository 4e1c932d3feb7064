/*
 * A goods row plus the stock total computed by the mapper's subquery.
 */
package com.elbetix.domain.shop.goods.db;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SearchGoodsDO extends ShopGoodsEntity {

    private Integer stock;
}
