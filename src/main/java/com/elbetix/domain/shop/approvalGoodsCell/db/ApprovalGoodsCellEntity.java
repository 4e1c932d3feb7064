/*
 * Row of approval_goods_cell. For one return approval it records a quantity of an order line's
 * goods tied to a specific cabinet cell.
 */
package com.elbetix.domain.shop.approvalGoodsCell.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("approval_goods_cell")
public class ApprovalGoodsCellEntity extends BaseEntity<ApprovalGoodsCellEntity> {

    @TableId(type = IdType.AUTO)
    private Long approvalGoodsCellId;

    private Long approvalId;

    private Long orderGoodsId;

    private Long goodsId;

    private Long cellId;

    /**
     * The unit count for this cell alone, kept apart from the approval's own returnQuantity.
     */
    private Integer quantity;
}
