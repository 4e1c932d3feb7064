/*
 * Row of payment_operation_log. It records an operation type, a status, a remark and the request
 * parameters as text.
 */
package com.elbetix.domain.shop.paymentOperationLog.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("payment_operation_log")
public class PaymentOperationLogEntity extends BaseEntity<PaymentOperationLogEntity> {

    /**
     * Auto-increment key assigned by the database on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long logId;

    private String operationType;

    private Integer status;

    private String remark;

    private String params;
}
