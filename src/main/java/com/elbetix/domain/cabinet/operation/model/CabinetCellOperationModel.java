/*
 * Operation model that takes its values from an add command.
 */
package com.elbetix.domain.cabinet.operation.model;

import cn.hutool.core.bean.BeanUtil;

import com.elbetix.domain.cabinet.operation.command.AddCabinetCellOperationCommand;
import com.elbetix.domain.cabinet.operation.db.CabinetCellOperationEntity;

public class CabinetCellOperationModel extends CabinetCellOperationEntity {

    public void loadAddCommand(AddCabinetCellOperationCommand command) {
        // Copies every matching property, timestamps included, from the command onto this instance
        // before insert.
        BeanUtil.copyProperties(command, this);
    }
}
