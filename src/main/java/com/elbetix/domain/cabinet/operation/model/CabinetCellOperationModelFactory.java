/*
 * Creates empty operation models and keeps no state.
 */
package com.elbetix.domain.cabinet.operation.model;

import org.springframework.stereotype.Component;

@Component
public class CabinetCellOperationModelFactory {

    public CabinetCellOperationModel create() {
        return new CabinetCellOperationModel();
    }
}
