/*
 * One page of rows together with the total row count.
 */
package com.elbetix.common.core.page;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PageDTO<T> {

    private List<T> rows;

    private Long total;
}
