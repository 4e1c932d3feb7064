/*
 * Builds per-cabinet views. Cabinets picked by a query are listed in id order, and each gets its
 * cells from one join query per cabinet, passed through a filter. The three public variants differ
 * only in cabinet type, shop scope and which cells they keep.
 */
package com.elbetix.domain.cabinet.smartCabinet;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elbetix.domain.cabinet.cell.CabinetCellApplicationService;
import com.elbetix.domain.cabinet.cell.db.CabinetCellDO;
import com.elbetix.domain.cabinet.smartCabinet.db.SmartCabinetDO;
import com.elbetix.domain.cabinet.smartCabinet.db.SmartCabinetEntity;
import com.elbetix.domain.cabinet.smartCabinet.db.SmartCabinetMapper;
import com.elbetix.domain.cabinet.smartCabinet.dto.CabinetDetailDTO;
import com.elbetix.domain.cabinet.smartCabinet.dto.RentingCabinetDetailDTO;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SmartCabinetApplicationService {

    private final SmartCabinetMapper smartCabinetMapper;

    private final CabinetCellApplicationService cabinetCellApplicationService;

    /**
     * Selects cabinet types 0 and 1 and keeps every cell.
     */
    public List<CabinetDetailDTO> getCabinetDetail(Long shopId) {
        return toDetails(CabinetDetailDTO::new, new LambdaQueryWrapper<SmartCabinetEntity>()
                .eq(SmartCabinetEntity::getShopId, shopId)
                .in(SmartCabinetEntity::getCabinetType, 0, 1), cell -> true);
    }

    /**
     * Selects type 2 cabinets and keeps only cells with no ab98UserId.
     */
    public List<RentingCabinetDetailDTO> getRentingCabinetDetail(Long shopId) {
        return toDetails(RentingCabinetDetailDTO::new, new LambdaQueryWrapper<SmartCabinetEntity>()
                .eq(SmartCabinetEntity::getShopId, shopId)
                .eq(SmartCabinetEntity::getCabinetType, 2), cell -> cell.getAb98UserId() == null);
    }

    /**
     * Shops are matched by corpid in a subquery, where {0} binds corpid as a parameter. Only cells
     * whose ab98UserId equals the argument are kept; a null argument throws.
     */
    public List<CabinetDetailDTO> getUserRentedCabinetList(String corpid, Long ab98UserId) {
        return toDetails(CabinetDetailDTO::new, new LambdaQueryWrapper<SmartCabinetEntity>()
                .eq(SmartCabinetEntity::getCabinetType, 2)
                .apply("shop_id IN (SELECT shop_id FROM shop WHERE deleted = 0 AND corpid = {0})", corpid),
                cell -> ab98UserId.equals(cell.getAb98UserId()));
    }

    /**
     * Delegates to the mapper's hand-written join, which returns type 1 cabinets with their shop
     * names.
     */
    public List<SmartCabinetDO> getConsumablesCabinetList() {
        return smartCabinetMapper.selectConsumablesCabinetList();
    }

    private <T extends CabinetDetailDTO> List<T> toDetails(Supplier<T> creator, LambdaQueryWrapper<SmartCabinetEntity> query,
                                                           Predicate<CabinetCellDO> cellFilter) {
        // A cabinet whose cells are all filtered out still appears, with an empty list. Rows
        // flagged deleted are left out by the logical-delete field.
        return smartCabinetMapper.selectList(query.orderByAsc(SmartCabinetEntity::getCabinetId)).stream().map(cabinet -> {
            T detail = creator.get();
            detail.setCabinetId(cabinet.getCabinetId());
            detail.setCabinetName(cabinet.getCabinetName());
            detail.setCells(cabinetCellApplicationService.selectCabinetCellDOList(cabinet.getCabinetId()).stream()
                    .filter(cellFilter).collect(Collectors.toList()));
            return detail;
        }).collect(Collectors.toList());
    }
}
