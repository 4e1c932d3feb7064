/*
 * MyBatis-Plus mapper for auth rows; it declares no queries.
 */
package com.elbetix.domain.qywx.auth.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface QyAuthMapper extends BaseMapper<QyAuthEntity> {
}
