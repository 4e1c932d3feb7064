/*
 * Insert payload for the payment operation log that reuses all entity fields.
 */
package com.elbetix.domain.shop.paymentOperationLog.command;

import com.elbetix.domain.shop.paymentOperationLog.db.PaymentOperationLogEntity;

public class AddPaymentOperationLogCommand extends PaymentOperationLogEntity {
}
