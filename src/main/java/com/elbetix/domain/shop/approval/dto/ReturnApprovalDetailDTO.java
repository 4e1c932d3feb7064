/*
 * Read model bundling one return approval with its order goods lines and the per-cell goods
 * records kept for that approval. It is built through the all-arguments constructor.
 */
package com.elbetix.domain.shop.approval.dto;

import com.elbetix.domain.shop.approval.db.ReturnApprovalEntity;
import com.elbetix.domain.shop.approvalGoodsCell.db.ApprovalGoodsCellEntity;
import com.elbetix.domain.shop.order.db.ShopOrderGoodsEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ReturnApprovalDetailDTO {

    private ReturnApprovalEntity approval;

    private List<ShopOrderGoodsEntity> orderGoods;

    private List<ApprovalGoodsCellEntity> approvalGoodsCells;
}
