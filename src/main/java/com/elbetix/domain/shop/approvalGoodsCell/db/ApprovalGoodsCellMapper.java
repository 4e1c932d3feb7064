/*
 * MyBatis-Plus mapper giving generic CRUD access to approval_goods_cell rows.
 */
package com.elbetix.domain.shop.approvalGoodsCell.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface ApprovalGoodsCellMapper extends BaseMapper<ApprovalGoodsCellEntity> {
}
