/*
 * Handles the shop's order endpoints: submitting an order, opening the cabinet for one ordered
 * item, listing a user's orders by openid or by enterprise user id, and refunding an order. Most
 * endpoints pass their arguments straight to OrderApplicationService and wrap the result in a
 * ResponseDTO. Submission and refund add their own error handling. A failed submit is logged and
 * also recorded through the payment operation log service. A refund is bounds-checked against the
 * order total in fen before PaymentApplicationService is called.
 */
package com.elbetix.api.controller;

import cn.hutool.json.JSONUtil;

import com.elbetix.common.core.base.BaseController;
import com.elbetix.common.core.dto.ResponseDTO;
import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.cabinet.operation.command.AddCabinetCellOperationCommand;
import com.elbetix.domain.shop.order.OrderApplicationService;
import com.elbetix.domain.shop.order.command.SubmitOrderCommand;
import com.elbetix.domain.shop.order.dto.CreateOrderResult;
import com.elbetix.domain.shop.order.dto.GetOrdersByOpenIdDTO;
import com.elbetix.domain.shop.order.model.OrderModel;
import com.elbetix.domain.shop.payment.PaymentApplicationService;
import com.elbetix.domain.shop.payment.dto.RefundVO;
import com.elbetix.domain.shop.paymentOperationLog.PaymentOperationLogApplicationService;
import com.elbetix.domain.shop.paymentOperationLog.command.AddPaymentOperationLogCommand;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 订单API
 *
 */
@RestController
@RequestMapping("/api/order")
public class OrderController extends BaseController {


    private static final Logger log = LoggerFactory.getLogger(OrderController.class);

    private final OrderApplicationService orderApplicationService;

    private final PaymentApplicationService paymentApplicationService;

    private final PaymentOperationLogApplicationService paymentOperationLogApplicationService;


    /**
     * 提交订单
     */
    @PostMapping("/submit")
    public ResponseDTO<CreateOrderResult> submitOrder(@Validated @RequestBody SubmitOrderCommand command) {

        // Any exception from order creation is caught so that the request and stack trace are
        // persisted as well as logged. If writing that record throws, the exception leaves this
        // method and no failure DTO is returned.
        try {

            CreateOrderResult result = orderApplicationService.createOrder(command);

            return ResponseDTO.ok(result);

        } catch (Exception e) {

            log.error("submitOrder error: ", e);

            AddPaymentOperationLogCommand paymentOperationLogCommand = new AddPaymentOperationLogCommand();
            // The full command is stored as JSON in params and the stack trace in remark.
            // initBaseEntity runs after these fields are set and before the record goes to the
            // service.
            paymentOperationLogCommand.setParams(JSONUtil.toJsonStr(command));
            paymentOperationLogCommand.setOperationType("submitOrder");
            paymentOperationLogCommand.setStatus(2);
            paymentOperationLogCommand.setRemark(ExceptionUtils.getStackTrace(e));
            paymentOperationLogCommand.initBaseEntity();

            paymentOperationLogApplicationService.addPaymentOperationLog(paymentOperationLogCommand);

            return ResponseDTO.fail(new ApiException(ErrorCode.Internal.INTERNAL_ERROR, e));

        }
    }


    /**
     * 开柜
     */
    @PostMapping("/openCabinet/{orderId}/{orderGoodsId}")
    public ResponseDTO<?> openCabinet(@PathVariable Long orderId, @PathVariable Long orderGoodsId, @RequestBody AddCabinetCellOperationCommand operationCommand ) {

        // No exception is caught here, and success returns an ok response with no data.
        orderApplicationService.openOrderGoodsCabinet(orderId, orderGoodsId, operationCommand);

        return ResponseDTO.ok();
    }


    /**
     * 个人中心
     */
    @GetMapping("/user/{openid}")
    public ResponseDTO<GetOrdersByOpenIdDTO> getOrdersByOpenId(@PathVariable String openid, @RequestParam(required = false) String corpid, @RequestParam(required = false) Integer hasReturn) {

        // corpid and hasReturn are optional and reach the service as null when they are absent.
        GetOrdersByOpenIdDTO result = orderApplicationService.getOrdersByOpenId(openid, corpid, hasReturn);

        return ResponseDTO.ok(result);
    }


    /**
     * 个人中心（企业用户）
     */
    @GetMapping("/user/qy/{qyUserId}")
    public ResponseDTO<GetOrdersByOpenIdDTO> getOrdersByOpenId(@PathVariable Long qyUserId, @RequestParam(required = false) Integer hasReturn) {

        // This overload shares its Java method name with the openid variant. It is reached through
        // the /user/qy/ path and takes a numeric enterprise user id.
        GetOrdersByOpenIdDTO result = orderApplicationService.getOrdersByQyUserId(qyUserId, hasReturn);

        return ResponseDTO.ok(result);
    }


    /**
     * 订单退款
     */
    @PostMapping("/refund/{orderId}")
    public ResponseDTO<RefundVO> refundOrder(@PathVariable Long orderId, @RequestParam int money) {

        // The order is loaded before the try block, so a failure while loading is not turned into
        // a RefundVO failure response.
        OrderModel orderModel = orderApplicationService.loadById(orderId);
        
        try {

            // money is in fen, so the total is scaled by 100 and rounded half-up. For example,
            // 12.345 becomes 1234.5 and then 1235, which allows a refund of 1235 but rejects 1236.
            // Zero passes both checks.
            BigDecimal amountInFen = orderModel.getTotalAmount()
                    .multiply(new BigDecimal("100"))
                    .setScale(0, RoundingMode.HALF_UP);

            if (money < 0) {
                throw new IllegalArgumentException("退款金额不能为负数");
            }

            BigDecimal moneyDecimal = new BigDecimal(money);
            if (moneyDecimal.compareTo(amountInFen) > 0) {
                throw new IllegalArgumentException("退款金额不能超过订单总额");
            }


            RefundVO refundVO = paymentApplicationService.refund("wxshop",
                    "YOUR_PAY_APP_ID",
                    orderModel.getBizOrderId(),
                    orderModel.getUcid(),
                    "退还",
                    money);

            log.info("退款结果：{}", refundVO);

            return ResponseDTO.ok(refundVO);

        } catch (Exception e) {
            // Validation errors and payment-call exceptions both end here. The exception message
            // becomes msg and success is set to false, so the caller gets a structured failure.
            RefundVO refundVO = new RefundVO();
            refundVO.setSuccess(false);
            refundVO.setMsg(e.getMessage());
            return ResponseDTO.fail(refundVO);
        }
    }

    public OrderController(OrderApplicationService orderApplicationService, PaymentApplicationService paymentApplicationService, PaymentOperationLogApplicationService paymentOperationLogApplicationService) {
        this.orderApplicationService = orderApplicationService;
        this.paymentApplicationService = paymentApplicationService;
        this.paymentOperationLogApplicationService = paymentOperationLogApplicationService;
    }

}
