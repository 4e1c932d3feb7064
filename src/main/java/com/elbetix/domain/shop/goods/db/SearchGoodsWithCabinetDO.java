/*
 * A goods row joined with one cabinet cell: the cell id, that cell's own stock, and the cabinet's
 * id and name.
 */
package com.elbetix.domain.shop.goods.db;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SearchGoodsWithCabinetDO extends SearchGoodsDO {

    private Long cellId;

    private Long cabinetId;

    private String cabinetName;
}
