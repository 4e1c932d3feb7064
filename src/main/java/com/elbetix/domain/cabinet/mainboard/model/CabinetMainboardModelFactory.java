/*
 * Loads a mainboard by id into a new CabinetMainboardModel. When no row matches, it throws an
 * invalid-request-parameter ApiException with the id in its message.
 */
package com.elbetix.domain.cabinet.mainboard.model;

import cn.hutool.core.bean.BeanUtil;

import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.cabinet.mainboard.db.CabinetMainboardEntity;
import com.elbetix.domain.cabinet.mainboard.db.CabinetMainboardMapper;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class CabinetMainboardModelFactory {

    private final CabinetMainboardMapper cabinetMainboardMapper;

    public CabinetMainboardModel loadById(Long mainboardId) {
        CabinetMainboardEntity entity = cabinetMainboardMapper.selectById(mainboardId);
        if (entity == null) {
            throw new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "主板不存在：" + mainboardId);
        }
        // Returns a property copy, so changes to the model do not touch the fetched entity.
        return BeanUtil.toBean(entity, CabinetMainboardModel.class);
    }
}
