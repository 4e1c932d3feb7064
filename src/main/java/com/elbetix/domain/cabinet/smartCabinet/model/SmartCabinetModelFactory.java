/*
 * Loads a cabinet by id into a new SmartCabinetModel.
 */
package com.elbetix.domain.cabinet.smartCabinet.model;

import cn.hutool.core.bean.BeanUtil;

import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.cabinet.smartCabinet.db.SmartCabinetEntity;
import com.elbetix.domain.cabinet.smartCabinet.db.SmartCabinetMapper;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class SmartCabinetModelFactory {

    private final SmartCabinetMapper smartCabinetMapper;

    public SmartCabinetModel loadById(Long cabinetId) {
        SmartCabinetEntity entity = smartCabinetMapper.selectById(cabinetId);
        // No matching row, deleted rows included, raises an invalid-request-parameter ApiException
        // naming the id.
        if (entity == null) {
            throw new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "柜机不存在：" + cabinetId);
        }
        // The model is a property copy of the fetched entity.
        return BeanUtil.toBean(entity, SmartCabinetModel.class);
    }
}
