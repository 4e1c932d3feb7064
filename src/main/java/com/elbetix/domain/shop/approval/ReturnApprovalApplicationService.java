/*
 * Moves return approvals from submission through audit to refund or cabinet cell allocation. Type
 * 0 approvals are returns decided by approveApproval or rejectApproval; type 1 approvals are asset
 * approvals that reserve cabinet stock and later allow a cell to be opened. Every decision goes
 * through audit, which only updates a row still at status 1, and the methods that combine several
 * writes run in one transaction, so a failed refund or a stock shortage also undoes the status
 * changes, stock deductions and cell rows made before it.
 */
package com.elbetix.domain.shop.approval;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elbetix.common.core.page.PageDTO;
import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;
import com.elbetix.domain.cabinet.cell.CabinetCellApplicationService;
import com.elbetix.domain.cabinet.cell.db.CabinetCellEntity;
import com.elbetix.domain.cabinet.cell.db.CabinetCellMapper;
import com.elbetix.domain.cabinet.operation.command.AddCabinetCellOperationCommand;
import com.elbetix.domain.shop.approval.command.AddReturnApprovalCommand;
import com.elbetix.domain.shop.approval.command.UpdateReturnApprovalCommand;
import com.elbetix.domain.shop.approval.db.ReturnApprovalEntity;
import com.elbetix.domain.shop.approval.db.ReturnApprovalMapper;
import com.elbetix.domain.shop.approval.dto.ReturnApprovalAssetDTO;
import com.elbetix.domain.shop.approval.dto.ReturnApprovalDetailDTO;
import com.elbetix.domain.shop.approval.query.SearchApiReturnApprovalQuery;
import com.elbetix.domain.shop.approval.query.SearchReturnApprovalAssetQuery;
import com.elbetix.domain.shop.approvalCode.db.ApprovalCodeEntity;
import com.elbetix.domain.shop.approvalCode.db.ApprovalCodeMapper;
import com.elbetix.domain.shop.approvalGoodsCell.db.ApprovalGoodsCellEntity;
import com.elbetix.domain.shop.approvalGoodsCell.db.ApprovalGoodsCellMapper;
import com.elbetix.domain.shop.order.OrderApplicationService;
import com.elbetix.domain.shop.order.db.ShopOrderGoodsEntity;
import com.elbetix.domain.shop.order.model.OrderModel;
import com.elbetix.domain.shop.payment.PaymentApplicationService;
import com.elbetix.domain.shop.payment.dto.RefundVO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ReturnApprovalApplicationService {

    private final ReturnApprovalMapper returnApprovalMapper;

    private final ApprovalGoodsCellMapper approvalGoodsCellMapper;

    private final ApprovalCodeMapper approvalCodeMapper;

    private final CabinetCellMapper cabinetCellMapper;

    private final CabinetCellApplicationService cabinetCellApplicationService;

    private final OrderApplicationService orderApplicationService;

    private final PaymentApplicationService paymentApplicationService;

    /**
     * The command doubles as the entity, so type, status, corp, order and goods sent by the client
     * are overwritten: type 0, status 1, and the corp of the order that owns the goods. After the
     * insert the order goods line is set to status 2, and the returned command carries the
     * generated approval id.
     */
    @Transactional(rollbackFor = Exception.class)
    public ReturnApprovalEntity submitApproval(AddReturnApprovalCommand command, ShopOrderGoodsEntity orderGoods) {
        command.setApprovalType(0);
        command.setStatus(1);
        command.setCorpid(orderApplicationService.loadById(orderGoods.getOrderId()).getCorpid());
        command.setOrderId(orderGoods.getOrderId());
        command.setGoodsId(orderGoods.getGoodsId());
        command.initBaseEntity();
        command.insert();
        updateOrderGoodsStatus(orderGoods.getOrderGoodsId(), 2);
        return command;
    }

    @Transactional(rollbackFor = Exception.class)
    public void approveApproval(UpdateReturnApprovalCommand command) {
        ReturnApprovalEntity approval = loadPendingApproval(command.getApprovalId(), 0);
        OrderModel order = orderApplicationService.loadById(approval.getOrderId());
        // Turns the decimal amount into whole hundredths, rounded half up: 3.5 gives 350, 1.005
        // gives 100.5 and then 101.
        int money = command.getReturnAmount().multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_UP).intValue();
        // 先占用审批再退款：退款失败时状态随事务回滚
        audit(approval, command);
        updateOrderGoodsStatus(approval.getOrderGoodsId(), 5);
        RefundVO refund = paymentApplicationService.refund("wxshop", "YOUR_PAY_APP_ID", order.getBizOrderId(),
                order.getUcid(), "退还", money);
        // A null or false success flag counts as failure; the exception rolls back both the audit
        // and the status 5 change made above.
        if (!Boolean.TRUE.equals(refund.getSuccess())) {
            throw new ApiException(ErrorCode.FAILED, "退款失败：" + refund.getMsg());
        }
    }

    /**
     * A rejected return moves its order goods line back to status 1.
     */
    @Transactional(rollbackFor = Exception.class)
    public void rejectApproval(UpdateReturnApprovalCommand command) {
        ReturnApprovalEntity approval = loadPendingApproval(command.getApprovalId(), 0);
        audit(approval, command);
        updateOrderGoodsStatus(approval.getOrderGoodsId(), 1);
    }

    /**
     * For each goods line of the approval's order, takes stock greedily from cells holding that
     * goods with positive stock, lowest cell id first, and inserts one approval goods cell row per
     * cell used. A cell is skipped when deductStock returns false. A line left short throws and
     * rolls back every deduction and row made so far. Example: a line of 6 against cells holding 5
     * and 2 takes 5 from the first and 1 from the second.
     */
    @Transactional(rollbackFor = Exception.class)
    public void allocateApprovalGoodsCells(UpdateReturnApprovalCommand command) {
        ReturnApprovalEntity approval = loadApproval(command.getApprovalId());
        for (ShopOrderGoodsEntity orderGoods : orderApplicationService.getOrderGoodsByOrderId(approval.getOrderId())) {
            int remaining = orderGoods.getQuantity();
            List<CabinetCellEntity> cells = cabinetCellMapper.selectList(new LambdaQueryWrapper<CabinetCellEntity>()
                    .eq(CabinetCellEntity::getGoodsId, orderGoods.getGoodsId())
                    .gt(CabinetCellEntity::getStock, 0)
                    .orderByAsc(CabinetCellEntity::getCellId));
            for (CabinetCellEntity cell : cells) {
                // Takes no more than the cell holds or the line still needs; once remaining
                // reaches 0, every later cell yields 0 and is skipped.
                int quantity = Math.min(remaining, cell.getStock());
                if (quantity > 0 && cabinetCellApplicationService.deductStock(cell.getCellId(), cell.getGoodsId(), quantity)) {
                    ApprovalGoodsCellEntity goodsCell = new ApprovalGoodsCellEntity();
                    goodsCell.setApprovalId(approval.getApprovalId());
                    goodsCell.setOrderGoodsId(orderGoods.getOrderGoodsId());
                    goodsCell.setGoodsId(orderGoods.getGoodsId());
                    goodsCell.setCellId(cell.getCellId());
                    goodsCell.setQuantity(quantity);
                    goodsCell.initBaseEntity();
                    goodsCell.insert();
                    remaining -= quantity;
                }
            }
            if (remaining > 0) {
                throw new ApiException(ErrorCode.FAILED, "商品库存不足：" + orderGoods.getGoodsId());
            }
        }
    }

    /**
     * Requires a pending type 1 approval. Cells are allocated only when none exist yet for it, and
     * allocation runs before audit, so a stock shortage throws before the status changes.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateApprovalStatusAndComplete(UpdateReturnApprovalCommand command) {
        ReturnApprovalEntity approval = loadPendingApproval(command.getApprovalId(), 1);
        if (getApprovalGoodsCell(approval.getApprovalId()).isEmpty()) {
            allocateApprovalGoodsCells(command);
        }
        audit(approval, command);
    }

    /**
     * Touches no stock or cells; audit's guarded update alone keeps it from changing an approval
     * that is no longer pending.
     */
    public void rejectAssetApproval(UpdateReturnApprovalCommand command) {
        audit(loadPendingApproval(command.getApprovalId(), 1), command);
    }

    public PageDTO<ReturnApprovalEntity> getApprovalWithGoodsInfo(SearchApiReturnApprovalQuery<ReturnApprovalEntity> query) {
        return searchApprovals(query, 0);
    }

    /**
     * Each page row becomes an asset DTO carrying all goods lines of its order, found with one
     * lookup per row; the total is taken unchanged from the type 1 search.
     */
    public PageDTO<ReturnApprovalAssetDTO> getApprovalAssetPage(SearchReturnApprovalAssetQuery<ReturnApprovalEntity> query) {
        PageDTO<ReturnApprovalEntity> page = searchApprovals(query, 1);
        return new PageDTO<>(page.getRows().stream().map(approval -> {
            ReturnApprovalAssetDTO asset = BeanUtil.toBean(approval, ReturnApprovalAssetDTO.class);
            asset.setOrderGoods(orderApplicationService.getOrderGoodsByOrderId(approval.getOrderId()));
            return asset;
        }).collect(Collectors.toList()), page.getTotal());
    }

    public List<ShopOrderGoodsEntity> getApprovalOrderGoods(Long approvalId) {
        return orderApplicationService.getOrderGoodsByOrderId(loadApproval(approvalId).getOrderId());
    }

    /**
     * Returns an empty list when nothing has been allocated, which is how the completing path
     * decides whether to allocate.
     */
    public List<ApprovalGoodsCellEntity> getApprovalGoodsCell(Long approvalId) {
        return approvalGoodsCellMapper.selectList(new LambdaQueryWrapper<ApprovalGoodsCellEntity>()
                .eq(ApprovalGoodsCellEntity::getApprovalId, approvalId));
    }

    public ReturnApprovalDetailDTO getApprovalDetail(Long approvalId) {
        ReturnApprovalEntity approval = loadApproval(approvalId);
        return new ReturnApprovalDetailDTO(approval, orderApplicationService.getOrderGoodsByOrderId(approval.getOrderId()),
                getApprovalGoodsCell(approvalId));
    }

    /**
     * Passes only when a stored row matches corp, approval type and code exactly.
     */
    public void checkCode(String corpid, Integer approvalType, String code) {
        if (!approvalCodeMapper.exists(new LambdaQueryWrapper<ApprovalCodeEntity>()
                .eq(ApprovalCodeEntity::getCorpid, corpid)
                .eq(ApprovalCodeEntity::getApprovalType, approvalType)
                .eq(ApprovalCodeEntity::getCode, code))) {
            throw new ApiException(ErrorCode.FAILED, "审批码错误");
        }
    }

    /**
     * A missing row is reported as invalid input; an existing one opens its cell only while its
     * approval is at status 2.
     */
    public void openCabinet(Long approvalGoodsCellId, AddCabinetCellOperationCommand command) {
        ApprovalGoodsCellEntity goodsCell = approvalGoodsCellMapper.selectById(approvalGoodsCellId);
        if (goodsCell == null) {
            throw new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "审批格口不存在：" + approvalGoodsCellId);
        }
        if (!Objects.equals(loadApproval(goodsCell.getApprovalId()).getStatus(), 2)) {
            throw new ApiException(ErrorCode.FAILED, "审批未通过");
        }
        cabinetCellApplicationService.openCell(goodsCell.getCellId(), command);
    }

    /**
     * The a. prefixes refer to the alias in the mapper's custom query. Corp and status filters
     * apply only when given, deleted rows are left out and the newest ids come first; the total is
     * read from the page after the query has filled it.
     */
    private PageDTO<ReturnApprovalEntity> searchApprovals(SearchApiReturnApprovalQuery<ReturnApprovalEntity> query, int approvalType) {
        Page<ReturnApprovalEntity> page = query.toPage();
        List<ReturnApprovalEntity> rows = returnApprovalMapper.selectApprovalWithGoodsInfo(page, new QueryWrapper<ReturnApprovalEntity>()
                .eq("a.approval_type", approvalType)
                .eq(StringUtils.isNotBlank(query.getCorpid()), "a.corpid", query.getCorpid())
                .eq(query.getStatus() != null, "a.status", query.getStatus())
                .eq("a.deleted", 0)
                .orderByDesc("a.approval_id"));
        return new PageDTO<>(rows, page.getTotal());
    }

    private ReturnApprovalEntity loadApproval(Long approvalId) {
        ReturnApprovalEntity approval = returnApprovalMapper.selectById(approvalId);
        if (approval == null) {
            throw new ApiException(ErrorCode.Client.COMMON_REQUEST_PARAMETERS_INVALID, "审批不存在：" + approvalId);
        }
        return approval;
    }

    /**
     * Checks type and status 1 up front with the same message that audit uses, so an approval
     * decided between this read and the update is still refused there.
     */
    private ReturnApprovalEntity loadPendingApproval(Long approvalId, int approvalType) {
        ReturnApprovalEntity approval = loadApproval(approvalId);
        if (!Objects.equals(approval.getApprovalType(), approvalType) || !Objects.equals(approval.getStatus(), 1)) {
            throw new ApiException(ErrorCode.FAILED, "审批不是待处理状态");
        }
        return approval;
    }

    /**
     * Builds a partial entity holding only status, amount and remark, so the update leaves all
     * other columns alone.
     */
    private void audit(ReturnApprovalEntity approval, UpdateReturnApprovalCommand command) {
        ReturnApprovalEntity update = new ReturnApprovalEntity();
        update.setStatus(command.getStatus());
        update.setReturnAmount(command.getReturnAmount());
        update.setAuditRemark(command.getAuditRemark());
        // 仅更新仍待处理的审批，同一审批的并发处理只有一个成功
        if (!update.update(new LambdaQueryWrapper<ReturnApprovalEntity>()
                .eq(ReturnApprovalEntity::getApprovalId, approval.getApprovalId())
                .eq(ReturnApprovalEntity::getStatus, 1))) {
            throw new ApiException(ErrorCode.FAILED, "审批不是待处理状态");
        }
    }

    /**
     * Updates only the status column by id; updateById's result is not checked, so a missing id
     * changes nothing and does not throw.
     */
    private void updateOrderGoodsStatus(Long orderGoodsId, int status) {
        ShopOrderGoodsEntity update = new ShopOrderGoodsEntity();
        update.setOrderGoodsId(orderGoodsId);
        update.setStatus(status);
        update.updateById();
    }
}
