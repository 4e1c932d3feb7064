/*
 * Carries a list of ids for an operation over many rows.
 */
package com.elbetix.domain.common.command;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BulkOperationCommand<T> {

    private List<T> ids;
}
