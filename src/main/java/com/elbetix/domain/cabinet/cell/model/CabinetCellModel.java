/*
 * Domain model of a cell; it adds no members to the entity.
 */
package com.elbetix.domain.cabinet.cell.model;

import com.elbetix.domain.cabinet.cell.db.CabinetCellEntity;

public class CabinetCellModel extends CabinetCellEntity {
}
