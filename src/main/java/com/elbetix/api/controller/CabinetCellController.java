/*
 * Serves cabinet endpoints: cabinet detail lookups by shop or by user, stock changes on a cabinet
 * cell, and opening a single cell lock. Detail queries and stock changes are delegated to the two
 * application services. openCabinet does the work itself: it loads the cabinet, the cell and the
 * cell's mainboard through model factories and builds a hex lock command from the mainboard's lock
 * control number and the pin number. It publishes that command over MQTT to the cabinet's server,
 * then writes an operation record marked success or failure.
 */
package com.elbetix.api.controller;

import cn.hutool.json.JSONUtil;

import com.elbetix.common.core.dto.ResponseDTO;
import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.cabinet.cell.CabinetCellApplicationService;
import com.elbetix.domain.cabinet.cell.model.CabinetCellModel;
import com.elbetix.domain.cabinet.cell.model.CabinetCellModelFactory;
import com.elbetix.domain.cabinet.mainboard.model.CabinetMainboardModel;
import com.elbetix.domain.cabinet.mainboard.model.CabinetMainboardModelFactory;
import com.elbetix.domain.cabinet.operation.command.AddCabinetCellOperationCommand;
import com.elbetix.domain.cabinet.operation.model.CabinetCellOperationModel;
import com.elbetix.domain.cabinet.operation.model.CabinetCellOperationModelFactory;
import com.elbetix.domain.cabinet.smartCabinet.SmartCabinetApplicationService;
import com.elbetix.domain.cabinet.smartCabinet.dto.CabinetDetailDTO;
import com.elbetix.domain.cabinet.smartCabinet.dto.RentingCabinetDetailDTO;
import com.elbetix.domain.cabinet.smartCabinet.model.SmartCabinetModel;
import com.elbetix.domain.cabinet.smartCabinet.model.SmartCabinetModelFactory;
import com.elbetix.domain.mqtt.MqttService;
import com.elbetix.domain.shop.goods.model.GoodsModel;
import com.elbetix.domain.shop.goods.model.GoodsModelFactory;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RequestMapping("/api/cabinet")
public class CabinetCellController {


  private static final Logger log = LoggerFactory.getLogger(CabinetCellController.class);

  private final SmartCabinetApplicationService smartCabinetApplicationService;

  private final MqttService mqttService;

  /**
   * This factory and the four below it are used only by openCabinet.
   */
  private final CabinetCellOperationModelFactory cabinetCellOperationModelFactory;

  private final CabinetCellModelFactory cabinetCellModelFactory;

  private final GoodsModelFactory goodsModelFactory;

  private final SmartCabinetModelFactory smartCabinetModelFactory;

  private final CabinetMainboardModelFactory cabinetMainboardModelFactory;

  private final CabinetCellApplicationService cabinetCellApplicationService;

  @GetMapping("/detail")
  public ResponseDTO<List<CabinetDetailDTO>> getCabinetDetail(@RequestParam Long shopId) {

    return ResponseDTO.ok(smartCabinetApplicationService.getCabinetDetail(shopId));
  }

  @GetMapping("/detail/renting")
  public ResponseDTO<List<RentingCabinetDetailDTO>> getRentingCabinetDetail(@RequestParam Long shopId) {

    return ResponseDTO.ok(smartCabinetApplicationService.getRentingCabinetDetail(shopId));
  }

  /**
   * Overloads getCabinetDetail but is mapped to /detail/user, and returns the cabinets rented by
   * the user identified by corpid and ab98UserId.
   */
  @GetMapping("/detail/user")
  public ResponseDTO<List<CabinetDetailDTO>> getCabinetDetail(@RequestParam String corpid,
                                                              @RequestParam Long ab98UserId) {

    return ResponseDTO.ok(smartCabinetApplicationService.getUserRentedCabinetList(corpid, ab98UserId));
  }

  /**
   * Cell, goods and stock all come from the path and are passed on unchecked here, unlike
   * changeGoodsCellsStock, which refuses negative stock.
   */
  @Operation(summary = "配置格口商品库存")
  @PutMapping("/configureGoodsCellsStock/{cellId}/{goodsId}/{stock}")
  public ResponseDTO<Void> configureGoodsCellsStock(@PathVariable Long cellId, @PathVariable Long goodsId, @PathVariable Integer stock) {
    cabinetCellApplicationService.configureGoodsCellsStock(cellId,goodsId, stock);
    return ResponseDTO.ok();
  }

  @Operation(summary = "调整格口商品库存")
  @PutMapping("/changeGoodsCellsStock/{cellId}/{stock}")
  public ResponseDTO<Void> changeGoodsCellsStock(@PathVariable Long cellId,  @PathVariable Integer stock) {
    // A stock of -1 is logged and answered with a failure that has no message; 0 is accepted.
    if(stock<0){
      log.error("调整格口商品库存,库存不能小于0");
      return ResponseDTO.fail();
    }
    cabinetCellApplicationService.changeGoodsCellsStock(cellId, stock);
    return ResponseDTO.ok();
  }

  @Operation(summary = "清空格口商品")
  @PutMapping("/clearGoodsCells/{cellId}")
  public ResponseDTO<Void> clearGoodsCells(@PathVariable Long cellId) {
    cabinetCellApplicationService.clearGoodsCells(cellId);
    return ResponseDTO.ok();
  }


  /**
   * 开柜功能
   *
   * @param cabinetId        柜子ID
   * @param pinNo            针脚号
   * @param operationCommand 开柜参数
   * @return 开柜结果
   */
  @PostMapping("/openCabinet/{cabinetId}/{pinNo}")
  public ResponseDTO<?> openCabinet(@PathVariable Long cabinetId,
                                    @PathVariable Integer pinNo,
                                    @RequestBody AddCabinetCellOperationCommand operationCommand) {
    if (null == operationCommand) {
      operationCommand = new AddCabinetCellOperationCommand();
    }
    // 设置开柜
    operationCommand.setOperationType(2);
    // 设置操作成功
    operationCommand.setStatus(1);
    // Created before the publish so the finally block can fill it and insert it on both the
    // success and the failure path.
    CabinetCellOperationModel cellOperationModel = cabinetCellOperationModelFactory.create();
    SmartCabinetModel smartCabinetModel = smartCabinetModelFactory.loadById(cabinetId);
    // The cell ID comes from the request body, while the pin number comes from the path.
    CabinetCellModel cabinetCellModel = cabinetCellModelFactory.loadById(operationCommand.getCellId());
    // The cell's mainboard supplies the lock control board number used in the command.
    CabinetMainboardModel cabinetMainboardModel = cabinetMainboardModelFactory.loadById(cabinetCellModel.getMainboardId());
    Integer lockControlNo = cabinetMainboardModel.getLockControlNo();
    // 指令格式：8A + 锁控板号(两位十六进制) + 针脚号(两位十六进制) + 11
    String mqttData = "8A";
    mqttData += String.format("%02X", lockControlNo);
    mqttData += String.format("%02X", pinNo);
    mqttData += "11";
    try {
      // Publishes through the MQTT server configured on this cabinet.
      mqttService.publish(mqttData, smartCabinetModel.getMqttServerId());
    } catch (Exception e) {
      log.error("mqtt publish error", e);
      // Marks the record as failed before the finally block stores it; the ApiException is thrown
      // only after that block has run.
      operationCommand.setStatus(2);
      throw new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "发送指令失败");
    } finally {
      operationCommand.initBaseEntity();
      // Without a cell ID nothing is recorded, whether or not the publish succeeded.
      if (operationCommand.getCellId() == null) {
        // 格口ID为空，记录日志
        log.error("openCabinet 格口ID为空");
      } else {
        operationCommand.setGoodsId(cabinetCellModel.getGoodsId());
        // The goods name is reset to empty and filled in only when the cell holds goods, so an
        // empty cell is recorded with an empty name.
        operationCommand.setGoodsName("");
        if (cabinetCellModel.getGoodsId() != null) {
          //赋值商品名称
          GoodsModel goodsModel = goodsModelFactory.loadById(cabinetCellModel.getGoodsId());
          operationCommand.setGoodsName(goodsModel.getGoodsName());
        }
        log.info("openCabinet lockControlNo: {}, pinNo: {}, operationCommand: {}", lockControlNo, pinNo,  JSONUtil.toJsonStr(operationCommand));
        // Copies the prepared command into the new operation model and stores it as one operation
        // row.
        cellOperationModel.loadAddCommand(operationCommand);
        cellOperationModel.insert();
      }
    }
    // Reached only when the publish succeeded, since a failure rethrows.
    return ResponseDTO.ok();
  }

  /**
   * Spring injects all eight collaborators through this single constructor.
   */
  public CabinetCellController(SmartCabinetApplicationService smartCabinetApplicationService, MqttService mqttService, CabinetCellOperationModelFactory cabinetCellOperationModelFactory, CabinetCellModelFactory cabinetCellModelFactory, GoodsModelFactory goodsModelFactory, SmartCabinetModelFactory smartCabinetModelFactory, CabinetMainboardModelFactory cabinetMainboardModelFactory, CabinetCellApplicationService cabinetCellApplicationService) {
    this.smartCabinetApplicationService = smartCabinetApplicationService;
    this.mqttService = mqttService;
    this.cabinetCellOperationModelFactory = cabinetCellOperationModelFactory;
    this.cabinetCellModelFactory = cabinetCellModelFactory;
    this.goodsModelFactory = goodsModelFactory;
    this.smartCabinetModelFactory = smartCabinetModelFactory;
    this.cabinetMainboardModelFactory = cabinetMainboardModelFactory;
    this.cabinetCellApplicationService = cabinetCellApplicationService;
  }
}
