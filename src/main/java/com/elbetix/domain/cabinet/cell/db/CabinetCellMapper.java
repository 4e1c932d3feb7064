/*
 * Mapper for cabinet cells, with one join query that returns CabinetCellDO rows.
 */
package com.elbetix.domain.cabinet.cell.db;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface CabinetCellMapper extends BaseMapper<CabinetCellEntity> {

    /**
     * ${ew.customSqlSegment} splices in the wrapper's WHERE and ORDER BY, so conditions must name
     * the c or g alias. The LEFT JOIN keeps cells that hold no goods.
     */
    @Select("SELECT c.*, g.goods_name, g.price, g.cover_img FROM cabinet_cell c "
            + "LEFT JOIN shop_goods g ON g.goods_id = c.goods_id ${ew.customSqlSegment}")
    List<CabinetCellDO> selectCabinetCellDOList(@Param(Constants.WRAPPER) Wrapper<CabinetCellDO> queryWrapper);
}
