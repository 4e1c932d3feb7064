/*
 * MyBatis-Plus mapper giving generic CRUD access to shop_order rows.
 */
package com.elbetix.domain.shop.order.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface ShopOrderMapper extends BaseMapper<ShopOrderEntity> {
}
