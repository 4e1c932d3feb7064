/*
 * Loads a goods item by primary key and returns it as a GoodsModel, raising ApiException when no
 * row exists. The order service uses it to price each line.
 */
package com.elbetix.domain.shop.goods.model;

import cn.hutool.core.bean.BeanUtil;

import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.shop.goods.db.ShopGoodsEntity;
import com.elbetix.domain.shop.goods.db.ShopGoodsMapper;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class GoodsModelFactory {

    private final ShopGoodsMapper shopGoodsMapper;

    public GoodsModel loadById(Long goodsId) {
        ShopGoodsEntity entity = shopGoodsMapper.selectById(goodsId);
        if (entity == null) {
            throw new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "商品不存在：" + goodsId);
        }
        // Copies the properties into a new GoodsModel, so callers get the model type rather than
        // the mapper's entity.
        return BeanUtil.toBean(entity, GoodsModel.class);
    }
}
