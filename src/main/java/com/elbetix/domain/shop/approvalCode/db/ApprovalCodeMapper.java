/*
 * MyBatis-Plus mapper giving generic CRUD access to approval_code rows.
 */
package com.elbetix.domain.shop.approvalCode.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface ApprovalCodeMapper extends BaseMapper<ApprovalCodeEntity> {
}
