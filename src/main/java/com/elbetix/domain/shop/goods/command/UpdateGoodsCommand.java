/*
 * Update payload with exactly the add command's fields.
 */
package com.elbetix.domain.shop.goods.command;

public class UpdateGoodsCommand extends AddGoodsCommand {
}
