/*
 * Goods mapper with two joined reads used by the goods service.
 */
package com.elbetix.domain.shop.goods.db;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface ShopGoodsMapper extends BaseMapper<ShopGoodsEntity> {

    /**
     * stock sums the stock of the item's non-deleted cabinet cells, and IFNULL turns "no cells"
     * into 0; for example, cells holding 3 and 5 give 8. Filters and ordering come from the
     * wrapper's SQL segment.
     */
    @Select("SELECT g.*, (SELECT IFNULL(SUM(c.stock), 0) FROM cabinet_cell c WHERE c.goods_id = g.goods_id AND c.deleted = 0) AS stock "
            + "FROM shop_goods g ${ew.customSqlSegment}")
    List<SearchGoodsDO> selectGoodsList(Page<SearchGoodsDO> page, @Param(Constants.WRAPPER) Wrapper<SearchGoodsDO> queryWrapper);

    /**
     * Returns one row per non-deleted cell in the shop's non-deleted cabinets whose goods item is
     * not deleted. Here stock is that single cell's count, not a sum.
     */
    @Select("SELECT g.*, c.cell_id, c.stock, s.cabinet_id, s.cabinet_name FROM cabinet_cell c "
            + "JOIN shop_goods g ON g.goods_id = c.goods_id AND g.deleted = 0 "
            + "JOIN smart_cabinet s ON s.cabinet_id = c.cabinet_id AND s.deleted = 0 "
            + "WHERE s.shop_id = #{shopId} AND c.deleted = 0 ORDER BY c.cell_id")
    List<SearchGoodsWithCabinetDO> selectGoodsWithCabinetList(Long shopId);
}
