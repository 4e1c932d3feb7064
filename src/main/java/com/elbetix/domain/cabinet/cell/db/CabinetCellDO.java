/*
 * Cell row extended with goods name, price and cover image from the join; these are null for empty
 * cells.
 */
package com.elbetix.domain.cabinet.cell.db;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CabinetCellDO extends CabinetCellEntity {

    private String goodsName;

    private BigDecimal price;

    private String coverImg;
}
