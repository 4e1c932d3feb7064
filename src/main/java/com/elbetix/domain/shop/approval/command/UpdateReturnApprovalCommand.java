/*
 * Update payload with exactly the add command's fields; it adds nothing.
 */
package com.elbetix.domain.shop.approval.command;

public class UpdateReturnApprovalCommand extends AddReturnApprovalCommand {
}
