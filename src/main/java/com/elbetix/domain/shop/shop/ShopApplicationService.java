/*
 * Looks up a corpid's shops that are in a given mode.
 */
package com.elbetix.domain.shop.shop;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elbetix.domain.shop.shop.db.ShopEntity;
import com.elbetix.domain.shop.shop.db.ShopMapper;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ShopApplicationService {

    private final ShopMapper shopMapper;

    /**
     * Both conditions always apply. A null mode is bound as the parameter rather than skipped,
     * giving mode = NULL, which matches no row.
     */
    public List<ShopEntity> getShopListByCorpid(String corpid, Long mode) {
        return shopMapper.selectList(new LambdaQueryWrapper<ShopEntity>()
                .eq(ShopEntity::getCorpid, corpid)
                .eq(ShopEntity::getMode, mode));
    }
}
