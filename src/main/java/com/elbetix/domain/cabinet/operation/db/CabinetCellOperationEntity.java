/*
 * Active-record mapping of cabinet_cell_operation: one row per cell command, with the goods the
 * cell held.
 */
package com.elbetix.domain.cabinet.operation.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("cabinet_cell_operation")
public class CabinetCellOperationEntity extends BaseEntity<CabinetCellOperationEntity> {

    @TableId(type = IdType.AUTO)
    private Long operationId;

    private Long cellId;

    private Long goodsId;

    private String goodsName;

    /**
     * openCell writes 2 here.
     */
    private Integer operationType;

    /**
     * openCell writes 1 when publishing succeeds and 2 when it throws.
     */
    private Integer status;
}
