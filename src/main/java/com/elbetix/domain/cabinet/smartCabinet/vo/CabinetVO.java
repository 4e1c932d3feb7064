/*
 * View object carrying only a cabinet id.
 */
package com.elbetix.domain.cabinet.smartCabinet.vo;

import lombok.Data;

@Data
public class CabinetVO {

    private Long cabinetId;
}
