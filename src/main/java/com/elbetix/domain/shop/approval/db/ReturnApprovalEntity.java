/*
 * Row of the return_approval table. It ties an order line and a goods item to a requested return
 * quantity, images, amount, status and audit remark.
 */
package com.elbetix.domain.shop.approval.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("return_approval")
public class ReturnApprovalEntity extends BaseEntity<ReturnApprovalEntity> {

    /**
     * The database auto-increment key, filled in on the entity after insert.
     */
    @TableId(type = IdType.AUTO)
    private Long approvalId;

    private Integer approvalType;

    private String corpid;

    private Long orderId;

    private Long orderGoodsId;

    private Long goodsId;

    private Integer returnQuantity;

    private String returnImages;

    private BigDecimal returnAmount;

    private Integer status;

    private String auditRemark;

    /**
     * Not a column: only the mapper's join with shop_goods fills this and coverImg, so plain
     * selects leave both null and inserts never write them.
     */
    @TableField(exist = false)
    private String goodsName;

    @TableField(exist = false)
    private String coverImg;
}
