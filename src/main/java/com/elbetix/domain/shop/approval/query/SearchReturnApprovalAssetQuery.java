/*
 * Search query with the same corpid, status and paging fields; it adds none.
 */
package com.elbetix.domain.shop.approval.query;

public class SearchReturnApprovalAssetQuery<T> extends SearchApiReturnApprovalQuery<T> {
}
