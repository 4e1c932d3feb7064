/*
 * Application service for cabinet cells. It lists a cabinet's cells joined with goods data,
 * assigns or clears goods and stock, and deducts stock with a guarded update. It also opens a cell
 * by publishing an MQTT command: openCell resolves the cell's mainboard and cabinet through the
 * model factories. Once those lookups succeed, it logs the attempt as a cell-operation row whether
 * publishing succeeds or fails.
 */
package com.elbetix.domain.cabinet.cell;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.cabinet.cell.db.CabinetCellDO;
import com.elbetix.domain.cabinet.cell.db.CabinetCellEntity;
import com.elbetix.domain.cabinet.cell.db.CabinetCellMapper;
import com.elbetix.domain.cabinet.cell.model.CabinetCellModel;
import com.elbetix.domain.cabinet.cell.model.CabinetCellModelFactory;
import com.elbetix.domain.cabinet.mainboard.model.CabinetMainboardModelFactory;
import com.elbetix.domain.cabinet.operation.command.AddCabinetCellOperationCommand;
import com.elbetix.domain.cabinet.operation.model.CabinetCellOperationModel;
import com.elbetix.domain.cabinet.operation.model.CabinetCellOperationModelFactory;
import com.elbetix.domain.cabinet.smartCabinet.model.SmartCabinetModelFactory;
import com.elbetix.domain.mqtt.MqttService;
import com.elbetix.domain.shop.goods.model.GoodsModelFactory;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CabinetCellApplicationService {

    private final CabinetCellMapper cabinetCellMapper;

    private final CabinetCellModelFactory cabinetCellModelFactory;

    private final CabinetMainboardModelFactory cabinetMainboardModelFactory;

    private final SmartCabinetModelFactory smartCabinetModelFactory;

    private final CabinetCellOperationModelFactory cabinetCellOperationModelFactory;

    private final GoodsModelFactory goodsModelFactory;

    private final MqttService mqttService;

    public List<CabinetCellDO> selectCabinetCellDOList(Long cabinetId) {
        // Column names carry the c alias of the mapper's join. Deleted rows are filtered here
        // because the query is hand-written, and cells come back ordered by cell_no.
        return cabinetCellMapper.selectCabinetCellDOList(new QueryWrapper<CabinetCellDO>()
                .eq("c.cabinet_id", cabinetId)
                .eq("c.deleted", 0)
                .orderByAsc("c.cell_no"));
    }

    public void configureGoodsCellsStock(Long cellId, Long goodsId, Integer stock) {
        // The goods is looked up before the cell is changed; the returned model is not used.
        goodsModelFactory.loadById(goodsId);
        CabinetCellModel cell = cabinetCellModelFactory.loadById(cellId);
        cell.setGoodsId(goodsId);
        cell.setStock(stock);
        cell.updateById();
    }

    public void changeGoodsCellsStock(Long cellId, Integer stock) {
        CabinetCellModel cell = cabinetCellModelFactory.loadById(cellId);
        cell.setStock(stock);
        cell.updateById();
    }

    public void clearGoodsCells(Long cellId) {
        // The entity argument is null, so only the wrapper's set clauses apply: goods_id becomes
        // NULL and stock 0. An unknown cellId updates no row and raises nothing.
        cabinetCellMapper.update(null, new LambdaUpdateWrapper<CabinetCellEntity>()
                .eq(CabinetCellEntity::getCellId, cellId)
                .set(CabinetCellEntity::getGoodsId, null)
                .set(CabinetCellEntity::getStock, 0));
    }

    public boolean deductStock(Long cellId, Long goodsId, int quantity) {
        // A single conditional UPDATE changes the row only if it still holds this goods and has at
        // least quantity left, so two concurrent deductions cannot both pass the check. Stock 5
        // with quantity 3 leaves 2 and returns true; quantity 6 matches no row and returns false.
        return cabinetCellMapper.update(null, new LambdaUpdateWrapper<CabinetCellEntity>()
                .eq(CabinetCellEntity::getCellId, cellId)
                .eq(CabinetCellEntity::getGoodsId, goodsId)
                .ge(CabinetCellEntity::getStock, quantity)
                .setSql("stock = stock - " + quantity)) > 0;
    }

    public void openCell(Long cellId, AddCabinetCellOperationCommand command) {
        // Each factory lookup throws ApiException when its row is missing. A failure here comes
        // before the try, so no operation row is written.
        CabinetCellModel cell = cabinetCellModelFactory.loadById(cellId);
        Integer lockControlNo = cabinetMainboardModelFactory.loadById(cell.getMainboardId()).getLockControlNo();
        Long mqttServerId = smartCabinetModelFactory.loadById(cell.getCabinetId()).getMqttServerId();
        command.setCellId(cellId);
        // Operation type 2 marks an open. The goods name is empty when the cell holds no goods.
        command.setOperationType(2);
        command.setGoodsId(cell.getGoodsId());
        command.setGoodsName(cell.getGoodsId() == null ? "" : goodsModelFactory.loadById(cell.getGoodsId()).getGoodsName());
        command.initBaseEntity();
        try {
            // The payload is 8A, then the lock control number and pin number as two uppercase hex
            // digits each, then 11. For example, board 1 and pin 3 give 8A010311.
            mqttService.publish(String.format("8A%02X%02X11", lockControlNo, cell.getPinNo()), mqttServerId);
            command.setStatus(1);
        } catch (Exception e) {
            // Status 2 is set before the finally block runs, so the logged row records the
            // failure. The exception is then rethrown, wrapped with its cause.
            command.setStatus(2);
            throw new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "发送指令失败", e);
        } finally {
            // Runs on success and failure alike, copying the command, timestamps included, into a
            // new operation row.
            CabinetCellOperationModel operation = cabinetCellOperationModelFactory.create();
            operation.loadAddCommand(command);
            operation.insert();
        }
    }
}
