/*
 * A return approval extended with the order's line items, so one object carries the approval and
 * its related order goods.
 */
package com.elbetix.domain.shop.approval.dto;

import com.elbetix.domain.shop.approval.db.ReturnApprovalEntity;
import com.elbetix.domain.shop.order.db.ShopOrderGoodsEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ReturnApprovalAssetDTO extends ReturnApprovalEntity {

    private List<ShopOrderGoodsEntity> orderGoods;
}
