/*
 * Exposes the return-approval workflow over HTTP: staff approve or reject returns, goods are
 * allocated to cabinet cells, approvals are listed and inspected, approval codes are checked and
 * cabinet cells are opened. Most handlers check required fields first and answer with a failure
 * ResponseDTO instead of throwing, then delegate the work to ReturnApprovalApplicationService.
 * Submission first loads the order goods through OrderApplicationService and refuses goods whose
 * status is 2 or 5. Failures in the asset approval and goods allocation handlers are also stored
 * through the payment operation log service, with the stack trace and the request serialized as
 * JSON.
 */
package com.elbetix.api.controller;

import cn.hutool.json.JSONUtil;

import com.elbetix.common.constant.WeixinConstants;
import com.elbetix.common.core.dto.ResponseDTO;
import com.elbetix.common.core.page.PageDTO;
import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.cabinet.operation.command.AddCabinetCellOperationCommand;
import com.elbetix.domain.shop.approval.ReturnApprovalApplicationService;
import com.elbetix.domain.shop.approval.command.AddReturnApprovalCommand;
import com.elbetix.domain.shop.approval.command.UpdateReturnApprovalCommand;
import com.elbetix.domain.shop.approval.db.ReturnApprovalEntity;
import com.elbetix.domain.shop.approval.dto.ReturnApprovalAssetDTO;
import com.elbetix.domain.shop.approval.dto.ReturnApprovalDetailDTO;
import com.elbetix.domain.shop.approval.query.SearchApiReturnApprovalQuery;
import com.elbetix.domain.shop.approval.query.SearchReturnApprovalAssetQuery;
import com.elbetix.domain.shop.approvalGoodsCell.db.ApprovalGoodsCellEntity;
import com.elbetix.domain.shop.order.OrderApplicationService;
import com.elbetix.domain.shop.order.db.ShopOrderGoodsEntity;
import com.elbetix.domain.shop.paymentOperationLog.PaymentOperationLogApplicationService;
import com.elbetix.domain.shop.paymentOperationLog.command.AddPaymentOperationLogCommand;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Accepts cross-origin calls from any origin with any header.
 */
@RestController
@RequestMapping("/api/approval")
@CrossOrigin( origins = "*", allowedHeaders = "*")
@Api(tags = "审批接口")
public class ApprovalApiController {

  private static final Logger log = LoggerFactory.getLogger(ApprovalApiController.class);

  private final ReturnApprovalApplicationService approvalApplicationService;

  private final OrderApplicationService orderApplicationService;

  /**
   * Used only by the asset approval and goods allocation handlers, to persist a record of each
   * failed attempt.
   */
  private final PaymentOperationLogApplicationService paymentOperationLogApplicationService;


  /**
   * Status 2 approves and status 3 rejects; any other value fails. An exception from either
   * service call is logged and turned into a failure response carrying the exception's message, so
   * the client gets a ResponseDTO rather than an error status.
   */
  @PostMapping("/handle")
  @ApiOperation("处理审批操作")
  public ResponseDTO<String> handleApproval(@Valid @RequestBody UpdateReturnApprovalCommand command) {
    // 参数验证
    if (command.getApprovalId() == null) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "审批ID不能为空"));
    }

    if (command.getStatus() == null) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "操作状态不能为空"));
    }
    try {
      if (command.getStatus() == 2) {
        // 同意操作 - 需要额外验证金额
        if (command.getReturnAmount() == null || command.getReturnAmount().compareTo(BigDecimal.ZERO) <= 0) {
          return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "归还金额不能为空或小于等于0"));
        }
        approvalApplicationService.approveApproval(command);
      } else if (command.getStatus() == 3) {
        // 拒绝操作
        approvalApplicationService.rejectApproval(command);
      } else {
        return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "无效的操作状态"));
      }

      return ResponseDTO.ok("操作成功");
    } catch (Exception e) {
      log.error("审批操作失败", e);
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, e.getMessage()));
    }
  }


  /**
   * Uses the same status codes as handleApproval, but status 2 completes the approval through
   * updateApprovalStatusAndComplete with no return amount check, and status 3 goes to
   * rejectAssetApproval.
   */
  @PostMapping("/handle/asset")
  @ApiOperation("处理审批操作")
  public ResponseDTO<String> handleAssetApproval(@Valid @RequestBody UpdateReturnApprovalCommand command) {
    // 参数验证
    if (command.getApprovalId() == null) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "审批ID不能为空"));
    }

    if (command.getStatus() == null) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "操作状态不能为空"));
    }
    try {
      if (command.getStatus() == 2) {
        approvalApplicationService.updateApprovalStatusAndComplete(command);
      } else if (command.getStatus() == 3) {
        // 拒绝操作
        approvalApplicationService.rejectAssetApproval(command);
      } else {
        return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "无效的操作状态"));
      }

      return ResponseDTO.ok("操作成功");
    } catch (Exception e) {
      log.error("审批操作失败", e);
      // Records the failure with status 2, the full stack trace as the remark and the command as
      // JSON params; this runs inside the catch block, so an exception thrown while saving it
      // escapes the handler instead of producing the failure response.
      AddPaymentOperationLogCommand paymentOperationLogCommand = new AddPaymentOperationLogCommand();
      paymentOperationLogCommand.setOperationType("handleAssetApproval");
      paymentOperationLogCommand.setStatus(2);
      paymentOperationLogCommand.setRemark(ExceptionUtils.getStackTrace(e));
      paymentOperationLogCommand.setParams(JSONUtil.toJsonStr(command));
      paymentOperationLogCommand.initBaseEntity();
      paymentOperationLogApplicationService.addPaymentOperationLog(paymentOperationLogCommand);
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, e.getMessage()));
    }
  }

  /**
   * Only approvalId is required here; status is not inspected. Failures are logged and stored in
   * the same way as in handleAssetApproval, under the operation type allocateApprovalGoods.
   */
  @PostMapping("/handle/allocateApprovalGoods")
  @ApiOperation("处理审批操作")
  public ResponseDTO<String> allocateApprovalGoods(@Valid @RequestBody UpdateReturnApprovalCommand command) {
    // 参数验证
    if (command.getApprovalId() == null) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "审批ID不能为空"));
    }

    try {
      approvalApplicationService.allocateApprovalGoodsCells(command);
      return ResponseDTO.ok("操作成功");
    } catch (Exception e) {
      log.error("审批操作失败", e);
      AddPaymentOperationLogCommand paymentOperationLogCommand = new AddPaymentOperationLogCommand();
      paymentOperationLogCommand.setOperationType("allocateApprovalGoods");
      paymentOperationLogCommand.setStatus(2);
      paymentOperationLogCommand.setRemark(ExceptionUtils.getStackTrace(e));
      paymentOperationLogCommand.setParams(JSONUtil.toJsonStr(command));
      paymentOperationLogCommand.initBaseEntity();
      paymentOperationLogApplicationService.addPaymentOperationLog(paymentOperationLogCommand);
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, e.getMessage()));
    }
  }

  /**
   * Has no try block, so an exception from the lookup or the submit service reaches Spring's own
   * error handling rather than becoming a failure ResponseDTO.
   */
  @PostMapping("/submit")
  @ApiOperation("提交退货审批")
  public ResponseDTO<ReturnApprovalEntity> submitApproval(@Valid @RequestBody AddReturnApprovalCommand command) {

    if (null == command.getOrderGoodsId()) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "订单商品ID不能为空"));
    }
    if (null == command.getReturnQuantity()) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "归还数量不能为空"));
    }
    if (StringUtils.isBlank(command.getReturnImages())) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "归还图片不能为空"));
    }
    ShopOrderGoodsEntity orderGoods = orderApplicationService.getOrderGoodsById(command.getOrderGoodsId());
    if (null == orderGoods) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "订单商品不存在"));
    }

    // Order goods in status 2 or 5 are already returning or returned, and a second approval for
    // them is refused.
    if (orderGoods.getStatus().equals(2) || orderGoods.getStatus().equals(5)) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, "订单商品状态为退货中或已退货"));
    }
    // The already-loaded order goods are passed along with the command.
    ReturnApprovalEntity returnApproval = approvalApplicationService.submitApproval(command, orderGoods);
    return ResponseDTO.ok(returnApproval);
  }

  /**
   * The query object is bound from request parameters, since this GET handler has no request body.
   */
  @GetMapping("/list")
  @ApiOperation("审批列表")
  public ResponseDTO<PageDTO<ReturnApprovalEntity>> list(SearchApiReturnApprovalQuery<ReturnApprovalEntity> query) {
    PageDTO<ReturnApprovalEntity> page = approvalApplicationService.getApprovalWithGoodsInfo(query);
    return ResponseDTO.ok(page);
  }

  @GetMapping("/getApprovalOrderGoods")
  @ApiOperation("审批列表")
  public ResponseDTO<List<ShopOrderGoodsEntity>> getApprovalOrderGoods(Long approvalId) {
    List<ShopOrderGoodsEntity> list = approvalApplicationService.getApprovalOrderGoods(approvalId);
    return ResponseDTO.ok(list);
  }

  @GetMapping("/getApprovalGoodsCell")
  public ResponseDTO<List<ApprovalGoodsCellEntity>> getApprovalGoodsCell(Long approvalId) {
    List<ApprovalGoodsCellEntity> list = approvalApplicationService.getApprovalGoodsCell(approvalId);
    return ResponseDTO.ok(list);
  }

  @GetMapping("/detail/asset")
  @ApiOperation("审批列表")
  public ResponseDTO<ReturnApprovalDetailDTO> detailAsset(Long approval_id) {

    return ResponseDTO.ok(approvalApplicationService.getApprovalDetail(approval_id));
  }

  @GetMapping("/list/asset")
  @ApiOperation("审批列表")
  public ResponseDTO<PageDTO<ReturnApprovalAssetDTO>> listAsset(SearchReturnApprovalAssetQuery<ReturnApprovalEntity> query) {
    PageDTO<ReturnApprovalAssetDTO> page = approvalApplicationService.getApprovalAssetPage(query);
    return ResponseDTO.ok(page);
  }


  /**
   * A blank corpid, such as "" or "  ", is replaced with WeixinConstants.corpid. Any exception
   * from the code check becomes a failure carrying its message; otherwise the fixed success text
   * is returned.
   */
  @PostMapping("/checkCode")
  @ApiOperation("校验审批码")
  public ResponseDTO<String> checkCode(@RequestParam String corpid,
                                       @RequestParam Integer approvalType,
                                       @RequestParam String code) {
    try {
      if (StringUtils.isBlank(corpid)) {
        corpid = WeixinConstants.corpid;
      }
      approvalApplicationService.checkCode(corpid, approvalType, code);
    } catch (Exception e) {
      return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, e.getMessage()));
    }
    return ResponseDTO.ok("校验成功");
  }

  /**
   * Delegates without catching, so a failure to open reaches Spring's error handling instead of a
   * failure ResponseDTO.
   */
  @PostMapping("/openCabinet/{approvalGoodsCellId}")
  public ResponseDTO<?> openCabinet(@PathVariable Long approvalGoodsCellId,
                                    @RequestBody AddCabinetCellOperationCommand operationCommand) {

    approvalApplicationService.openCabinet(approvalGoodsCellId, operationCommand);
    return ResponseDTO.ok();
  }


  /**
   * Spring injects the three services through this single constructor.
   */
  public ApprovalApiController(ReturnApprovalApplicationService approvalApplicationService, OrderApplicationService orderApplicationService, PaymentOperationLogApplicationService paymentOperationLogApplicationService) {
    this.approvalApplicationService = approvalApplicationService;
    this.orderApplicationService = orderApplicationService;
    this.paymentOperationLogApplicationService = paymentOperationLogApplicationService;
  }
}
