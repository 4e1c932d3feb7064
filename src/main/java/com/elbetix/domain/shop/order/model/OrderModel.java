/*
 * Domain model type carrying the order entity's fields.
 */
package com.elbetix.domain.shop.order.model;

import com.elbetix.domain.shop.order.db.ShopOrderEntity;

public class OrderModel extends ShopOrderEntity {
}
