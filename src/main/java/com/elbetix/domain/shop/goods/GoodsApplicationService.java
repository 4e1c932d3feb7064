/*
 * Serves goods reads and maintenance through ShopGoodsMapper. The list, paged and single-item
 * reads all call the mapper's selectGoodsList, which adds a computed stock total. The list and
 * paged reads build their filters with toQueryWrapper, which always excludes deleted rows and
 * sorts by goods id. Inserts and updates use the command objects' own active-record methods, while
 * deletes go to the mapper as a batch of ids.
 */
package com.elbetix.domain.shop.goods;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elbetix.common.core.page.PageDTO;
import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.common.command.BulkOperationCommand;
import com.elbetix.domain.shop.goods.command.AddGoodsCommand;
import com.elbetix.domain.shop.goods.command.UpdateGoodsCommand;
import com.elbetix.domain.shop.goods.db.SearchGoodsDO;
import com.elbetix.domain.shop.goods.db.SearchGoodsWithCabinetDO;
import com.elbetix.domain.shop.goods.db.ShopGoodsMapper;
import com.elbetix.domain.shop.goods.dto.ShopGoodsDTO;
import com.elbetix.domain.shop.goods.query.SearchShopGoodsQuery;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class GoodsApplicationService {

    private final ShopGoodsMapper shopGoodsMapper;

    /**
     * No Page is passed, so no paging applies and every matching row comes back.
     */
    public List<SearchGoodsDO> selectGoodsList(SearchShopGoodsQuery<SearchGoodsDO> query) {
        return shopGoodsMapper.selectGoodsList(null, toQueryWrapper(query));
    }

    /**
     * Returns one row per cabinet cell of the shop, so a goods item stocked in two cells appears
     * twice.
     */
    public List<SearchGoodsWithCabinetDO> getGoodsWithCabinetList(Long shopId) {
        return shopGoodsMapper.selectGoodsWithCabinetList(shopId);
    }

    /**
     * The Page built from the query is handed to the mapper, which fills in its total. Only after
     * that call does page.getTotal() hold the count reported with the copied DTOs.
     */
    public PageDTO<ShopGoodsDTO> getGoodsList(SearchShopGoodsQuery<SearchGoodsDO> query) {
        Page<SearchGoodsDO> page = query.toPage();
        List<SearchGoodsDO> rows = shopGoodsMapper.selectGoodsList(page, toQueryWrapper(query));
        return new PageDTO<>(BeanUtil.copyToList(rows, ShopGoodsDTO.class), page.getTotal());
    }

    /**
     * Uses its own filter rather than toQueryWrapper, so only the id and the not-deleted flag
     * apply. An empty result, including a soft-deleted item, raises ApiException; otherwise only
     * the first row is used.
     */
    public ShopGoodsDTO getGoodsInfo(Long goodsId) {
        List<SearchGoodsDO> rows = shopGoodsMapper.selectGoodsList(null, new LambdaQueryWrapper<SearchGoodsDO>()
                .eq(SearchGoodsDO::getGoodsId, goodsId)
                .eq(SearchGoodsDO::getDeleted, false));
        if (rows.isEmpty()) {
            throw new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "商品不存在：" + goodsId);
        }
        return BeanUtil.toBean(rows.get(0), ShopGoodsDTO.class);
    }

    public void addGoods(AddGoodsCommand command) {
        // initBaseEntity must run before insert so whatever base fields it prepares are part of
        // the inserted row.
        command.initBaseEntity();
        command.insert();
    }

    public void updateGoods(UpdateGoodsCommand command) {
        // Updates the row with the command's id; under the default MyBatis-Plus update strategy,
        // null fields on the command are left unchanged.
        command.updateById();
    }

    public void deleteGoods(BulkOperationCommand<Long> command) {
        // Acts on every given id in one batch call.
        shopGoodsMapper.deleteBatchIds(command.getIds());
    }

    /**
     * Each condition is added only when its field is set: non-blank strings and non-null numbers.
     * An empty query therefore lists every non-deleted goods item. goodsName is a substring match,
     * so "tea" matches "green tea".
     */
    private LambdaQueryWrapper<SearchGoodsDO> toQueryWrapper(SearchShopGoodsQuery<SearchGoodsDO> query) {
        return new LambdaQueryWrapper<SearchGoodsDO>()
                .eq(StringUtils.isNotBlank(query.getCorpid()), SearchGoodsDO::getCorpid, query.getCorpid())
                .eq(query.getBelongType() != null, SearchGoodsDO::getBelongType, query.getBelongType())
                .like(StringUtils.isNotBlank(query.getGoodsName()), SearchGoodsDO::getGoodsName, query.getGoodsName())
                .eq(query.getCategoryId() != null, SearchGoodsDO::getCategoryId, query.getCategoryId())
                .eq(query.getStatus() != null, SearchGoodsDO::getStatus, query.getStatus())
                .eq(SearchGoodsDO::getDeleted, false)
                .orderByAsc(SearchGoodsDO::getGoodsId);
    }
}
