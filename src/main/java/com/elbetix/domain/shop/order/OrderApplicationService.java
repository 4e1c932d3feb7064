/*
 * Creates shop orders and reads them back. Inside one transaction, createOrder deducts cell stock
 * and prices each line from the stored goods record. It then inserts the order header, followed by
 * the lines, which need the header's generated id. Lookups by openid or internal user id both use
 * getOrders, which loads the orders, then their lines, then the referenced goods, and keeps only
 * orders that still have a matching line. Opening cabinets and deducting stock are handed to
 * CabinetCellApplicationService.
 */
package com.elbetix.domain.shop.order;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.IdUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.cabinet.cell.CabinetCellApplicationService;
import com.elbetix.domain.cabinet.operation.command.AddCabinetCellOperationCommand;
import com.elbetix.domain.shop.goods.db.ShopGoodsMapper;
import com.elbetix.domain.shop.goods.model.GoodsModel;
import com.elbetix.domain.shop.goods.model.GoodsModelFactory;
import com.elbetix.domain.shop.order.command.SubmitOrderCommand;
import com.elbetix.domain.shop.order.db.ShopOrderEntity;
import com.elbetix.domain.shop.order.db.ShopOrderGoodsEntity;
import com.elbetix.domain.shop.order.db.ShopOrderGoodsMapper;
import com.elbetix.domain.shop.order.db.ShopOrderMapper;
import com.elbetix.domain.shop.order.dto.CreateOrderResult;
import com.elbetix.domain.shop.order.dto.GetOrdersByOpenIdDTO;
import com.elbetix.domain.shop.order.model.OrderModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class OrderApplicationService {

    private final ShopOrderMapper shopOrderMapper;

    private final ShopOrderGoodsMapper shopOrderGoodsMapper;

    private final ShopGoodsMapper shopGoodsMapper;

    private final GoodsModelFactory goodsModelFactory;

    private final CabinetCellApplicationService cabinetCellApplicationService;

    /**
     * rollbackFor = Exception.class makes checked exceptions roll back too. If a later line fails,
     * the database changes already made in this transaction are undone.
     */
    @Transactional(rollbackFor = Exception.class)
    public CreateOrderResult createOrder(SubmitOrderCommand command) {
        // Accumulates the line totals; for example, lines of 2 × 3.50 and 1 × 4.00 give 11.00.
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (ShopOrderGoodsEntity orderGoods : command.getGoodsList()) {
            // Stock is deducted before the goods lookup. A false result stops the order with
            // ApiException, which triggers the rollback.
            if (!cabinetCellApplicationService.deductStock(orderGoods.getCellId(), orderGoods.getGoodsId(), orderGoods.getQuantity())) {
                throw new ApiException(ErrorCode.FAILED, "格口商品库存不足：" + orderGoods.getCellId());
            }
            // Name and price come from the stored goods record and overwrite whatever the
            // submitted line carried; an unknown goods id throws.
            GoodsModel goods = goodsModelFactory.loadById(orderGoods.getGoodsId());
            orderGoods.setGoodsName(goods.getGoodsName());
            orderGoods.setPrice(goods.getPrice());
            // The line total is price times quantity; a null quantity or price throws
            // NullPointerException.
            orderGoods.setTotalAmount(goods.getPrice().multiply(BigDecimal.valueOf(orderGoods.getQuantity())));
            // New lines start at status 1, which falls outside the 2 and 5 set that getOrders
            // filters on.
            orderGoods.setStatus(1);
            totalAmount = totalAmount.add(orderGoods.getTotalAmount());
        }
        // The business order id is a Hutool snowflake id string, generated in-process before the
        // insert.
        command.setBizOrderId(IdUtil.getSnowflakeNextIdStr());
        command.setTotalAmount(totalAmount);
        // The header is inserted first so its auto-increment orderId is on the command before the
        // lines need it as their foreign key.
        command.initBaseEntity();
        command.insert();
        // A second pass over the same lines, which now carry their prices, gives each one the new
        // orderId and its base-field setup before it is inserted.
        for (ShopOrderGoodsEntity orderGoods : command.getGoodsList()) {
            orderGoods.setOrderId(command.getOrderId());
            orderGoods.initBaseEntity();
            orderGoods.insert();
        }
        return new CreateOrderResult(command.getOrderId(), command.getBizOrderId(), totalAmount);
    }

    /**
     * The cell opens only when the line exists and belongs to the given order, so a line id from
     * another order is rejected as if it did not exist.
     */
    public void openOrderGoodsCabinet(Long orderId, Long orderGoodsId, AddCabinetCellOperationCommand command) {
        ShopOrderGoodsEntity orderGoods = getOrderGoodsById(orderGoodsId);
        if (orderGoods == null || !orderGoods.getOrderId().equals(orderId)) {
            throw new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "订单商品不存在：" + orderGoodsId);
        }
        cabinetCellApplicationService.openCell(orderGoods.getCellId(), command);
    }

    /**
     * openid is always compared, while corpid narrows the match only when it is non-blank.
     */
    public GetOrdersByOpenIdDTO getOrdersByOpenId(String openid, String corpid, Integer hasReturn) {
        return getOrders(new LambdaQueryWrapper<ShopOrderEntity>()
                .eq(ShopOrderEntity::getOpenid, openid)
                .eq(StringUtils.isNotBlank(corpid), ShopOrderEntity::getCorpid, corpid), hasReturn);
    }

    public GetOrdersByOpenIdDTO getOrdersByQyUserId(Long qyUserId, Integer hasReturn) {
        return getOrders(new LambdaQueryWrapper<ShopOrderEntity>().eq(ShopOrderEntity::getQyUserId, qyUserId), hasReturn);
    }

    /**
     * Throws ApiException for an unknown id; otherwise returns a copy as OrderModel.
     */
    public OrderModel loadById(Long orderId) {
        ShopOrderEntity order = shopOrderMapper.selectById(orderId);
        if (order == null) {
            throw new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "订单不存在：" + orderId);
        }
        return BeanUtil.toBean(order, OrderModel.class);
    }

    /**
     * Returns null when no line has this id, so callers must check the result.
     */
    public ShopOrderGoodsEntity getOrderGoodsById(Long orderGoodsId) {
        return shopOrderGoodsMapper.selectById(orderGoodsId);
    }

    public List<ShopOrderGoodsEntity> getOrderGoodsByOrderId(Long orderId) {
        return shopOrderGoodsMapper.selectList(new LambdaQueryWrapper<ShopOrderGoodsEntity>()
                .eq(ShopOrderGoodsEntity::getOrderId, orderId));
    }

    /**
     * hasReturn picks the line filter: 1 keeps only lines in status 2 or 5, 0 excludes them, and
     * null or any other value applies neither. Orders come back newest id first.
     */
    private GetOrdersByOpenIdDTO getOrders(LambdaQueryWrapper<ShopOrderEntity> query, Integer hasReturn) {
        List<ShopOrderEntity> orders = shopOrderMapper.selectList(query.orderByDesc(ShopOrderEntity::getOrderId));
        // With no orders, the line query is skipped, which also avoids an IN condition over an
        // empty list.
        List<ShopOrderGoodsEntity> orderGoods = orders.isEmpty() ? new ArrayList<>() : shopOrderGoodsMapper.selectList(
                new LambdaQueryWrapper<ShopOrderGoodsEntity>()
                        .in(ShopOrderGoodsEntity::getOrderId, orders.stream().map(ShopOrderEntity::getOrderId).collect(Collectors.toList()))
                        .in(Integer.valueOf(1).equals(hasReturn), ShopOrderGoodsEntity::getStatus, 2, 5)
                        .notIn(Integer.valueOf(0).equals(hasReturn), ShopOrderGoodsEntity::getStatus, 2, 5));
        // Orders with no line left after the status filter are dropped. For example, with
        // hasReturn 1, an order whose lines are all status 1 disappears from the result.
        Set<Long> orderIds = orderGoods.stream().map(ShopOrderGoodsEntity::getOrderId).collect(Collectors.toSet());
        // Goods ids are collected into a set, so each item is fetched once and the goods list has
        // one entry per distinct item, not per line.
        Set<Long> goodsIds = orderGoods.stream().map(ShopOrderGoodsEntity::getGoodsId).collect(Collectors.toSet());
        return new GetOrdersByOpenIdDTO(
                orders.stream().filter(order -> orderIds.contains(order.getOrderId())).collect(Collectors.toList()),
                orderGoods,
                goodsIds.isEmpty() ? new ArrayList<>() : shopGoodsMapper.selectBatchIds(goodsIds));
    }
}
