/*
 * Loads a cell by id into a fresh CabinetCellModel, turning a missing row into an ApiException.
 */
package com.elbetix.domain.cabinet.cell.model;

import cn.hutool.core.bean.BeanUtil;

import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.cabinet.cell.db.CabinetCellEntity;
import com.elbetix.domain.cabinet.cell.db.CabinetCellMapper;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class CabinetCellModelFactory {

    private final CabinetCellMapper cabinetCellMapper;

    public CabinetCellModel loadById(Long cellId) {
        CabinetCellEntity entity = cabinetCellMapper.selectById(cellId);
        // No row, including one flagged deleted, raises an invalid-request-parameter ApiException
        // whose message ends with the id.
        if (entity == null) {
            throw new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "格口不存在：" + cellId);
        }
        // BeanUtil copies the entity's properties into a new model instance.
        return BeanUtil.toBean(entity, CabinetCellModel.class);
    }
}
