/*
 * MyBatis-Plus mapper giving generic CRUD access to payment_operation_log rows.
 */
package com.elbetix.domain.shop.paymentOperationLog.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface PaymentOperationLogMapper extends BaseMapper<PaymentOperationLogEntity> {
}
