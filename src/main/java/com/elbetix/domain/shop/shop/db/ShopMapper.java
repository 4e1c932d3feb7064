/*
 * MyBatis-Plus mapper giving generic CRUD access to shop rows.
 */
package com.elbetix.domain.shop.shop.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface ShopMapper extends BaseMapper<ShopEntity> {
}
