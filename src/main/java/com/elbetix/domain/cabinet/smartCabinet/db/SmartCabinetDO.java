/*
 * Cabinet row plus the shop name from the consumables query.
 */
package com.elbetix.domain.cabinet.smartCabinet.db;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SmartCabinetDO extends SmartCabinetEntity {

    private String shopName;
}
