/*
 * Paged search criteria for return approvals, adding corpid and status filters to the shared
 * paging fields.
 */
package com.elbetix.domain.shop.approval.query;

import com.elbetix.common.core.page.AbstractPageQuery;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SearchApiReturnApprovalQuery<T> extends AbstractPageQuery<T> {

    private String corpid;

    private Integer status;
}
