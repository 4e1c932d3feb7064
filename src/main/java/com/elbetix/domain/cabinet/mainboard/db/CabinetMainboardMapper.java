/*
 * MyBatis-Plus mapper for mainboards; it declares no queries beyond BaseMapper.
 */
package com.elbetix.domain.cabinet.mainboard.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface CabinetMainboardMapper extends BaseMapper<CabinetMainboardEntity> {
}
