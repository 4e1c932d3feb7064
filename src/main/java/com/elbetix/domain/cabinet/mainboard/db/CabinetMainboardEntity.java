/*
 * Active-record mapping of cabinet_mainboard, tying a board to its cabinet.
 */
package com.elbetix.domain.cabinet.mainboard.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("cabinet_mainboard")
public class CabinetMainboardEntity extends BaseEntity<CabinetMainboardEntity> {

    @TableId(type = IdType.AUTO)
    private Long mainboardId;

    private Long cabinetId;

    /**
     * Formatted as two hex digits in the open command, so values 0–255 keep the payload length
     * fixed.
     */
    private Integer lockControlNo;
}
