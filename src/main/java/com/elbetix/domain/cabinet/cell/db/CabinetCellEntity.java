/*
 * Active-record mapping of the cabinet_cell table with an auto-increment id.
 */
package com.elbetix.domain.cabinet.cell.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("cabinet_cell")
public class CabinetCellEntity extends BaseEntity<CabinetCellEntity> {

    @TableId(type = IdType.AUTO)
    private Long cellId;

    private Long cabinetId;

    private Long mainboardId;

    private Integer cellNo;

    /**
     * Formatted into the open command after the lock control number.
     */
    private Integer pinNo;

    private Long goodsId;

    private Integer stock;

    /**
     * getRentingCabinetDetail keeps cells where this is null; getUserRentedCabinetList keeps cells
     * equal to the given user.
     */
    private Long ab98UserId;
}
