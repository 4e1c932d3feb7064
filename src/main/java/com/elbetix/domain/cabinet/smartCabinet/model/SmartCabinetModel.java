/*
 * Domain model of a cabinet; it adds no members to the entity.
 */
package com.elbetix.domain.cabinet.smartCabinet.model;

import com.elbetix.domain.cabinet.smartCabinet.db.SmartCabinetEntity;

public class SmartCabinetModel extends SmartCabinetEntity {
}
