/*
 * MyBatis-Plus mapper for cell-operation rows; it declares no queries.
 */
package com.elbetix.domain.cabinet.operation.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface CabinetCellOperationMapper extends BaseMapper<CabinetCellOperationEntity> {
}
