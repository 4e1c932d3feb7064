/*
 * Paged goods search criteria. The goods service skips any field left null or blank, and matches
 * goodsName as a substring.
 */
package com.elbetix.domain.shop.goods.query;

import com.elbetix.common.core.page.AbstractPageQuery;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SearchShopGoodsQuery<T> extends AbstractPageQuery<T> {

    private String corpid;

    private Integer belongType;

    private String goodsName;

    private Long categoryId;

    private Integer status;
}
