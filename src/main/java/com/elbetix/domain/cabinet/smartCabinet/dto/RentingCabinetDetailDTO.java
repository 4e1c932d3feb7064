/*
 * Subtype used for renting-cabinet details; it adds no fields.
 */
package com.elbetix.domain.cabinet.smartCabinet.dto;

public class RentingCabinetDetailDTO extends CabinetDetailDTO {
}
