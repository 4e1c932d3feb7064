/*
 * Bundles goods with cabinet data, shop categories and a balance, all set through the all-args
 * constructor; balance is a string.
 */
package com.elbetix.api.response;

import com.elbetix.domain.shop.category.dto.ShopCategoryDTO;
import com.elbetix.domain.shop.goods.db.SearchGoodsWithCabinetDO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ShopGoodsResponse {

    private List<SearchGoodsWithCabinetDO> goodsList;

    private List<ShopCategoryDTO> categoryList;

    private String balance;
}
