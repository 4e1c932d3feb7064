/*
 * Domain model of a mainboard; it adds no members to the entity.
 */
package com.elbetix.domain.cabinet.mainboard.model;

import com.elbetix.domain.cabinet.mainboard.db.CabinetMainboardEntity;

public class CabinetMainboardModel extends CabinetMainboardEntity {
}
