/*
 * Mapper for cabinets, with one join query for type 1 cabinets.
 */
package com.elbetix.domain.cabinet.smartCabinet.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface SmartCabinetMapper extends BaseMapper<SmartCabinetEntity> {

    /**
     * Hand-written, so deleted is filtered explicitly. The LEFT JOIN leaves shopName null for a
     * cabinet without a shop.
     */
    @Select("SELECT s.*, p.shop_name FROM smart_cabinet s LEFT JOIN shop p ON p.shop_id = s.shop_id "
            + "WHERE s.deleted = 0 AND s.cabinet_type = 1 ORDER BY s.cabinet_id")
    List<SmartCabinetDO> selectConsumablesCabinetList();
}
