/*
 * Input for a new cell-operation row; openCell fills and logs it.
 */
package com.elbetix.domain.cabinet.operation.command;

import com.elbetix.domain.cabinet.operation.db.CabinetCellOperationEntity;

public class AddCabinetCellOperationCommand extends CabinetCellOperationEntity {
}
