/*
 * One cabinet's id and name, with its filtered cells in cell number order.
 */
package com.elbetix.domain.cabinet.smartCabinet.dto;

import com.elbetix.domain.cabinet.cell.db.CabinetCellDO;

import java.util.List;

import lombok.Data;

@Data
public class CabinetDetailDTO {

    private Long cabinetId;

    private String cabinetName;

    private List<CabinetCellDO> cells;
}
