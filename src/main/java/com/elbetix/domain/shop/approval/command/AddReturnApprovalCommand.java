/*
 * Insert payload for return approvals that reuses every entity field unchanged and declares none
 * of its own.
 */
package com.elbetix.domain.shop.approval.command;

import com.elbetix.domain.shop.approval.db.ReturnApprovalEntity;

public class AddReturnApprovalCommand extends ReturnApprovalEntity {
}
