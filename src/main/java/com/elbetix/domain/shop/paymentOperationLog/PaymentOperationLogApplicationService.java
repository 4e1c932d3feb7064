/*
 * Persists payment operation log entries by inserting the given command as it is, through its
 * active-record insert.
 */
package com.elbetix.domain.shop.paymentOperationLog;

import com.elbetix.domain.shop.paymentOperationLog.command.AddPaymentOperationLogCommand;

import org.springframework.stereotype.Service;

@Service
public class PaymentOperationLogApplicationService {

    public void addPaymentOperationLog(AddPaymentOperationLogCommand command) {
        command.insert();
    }
}
