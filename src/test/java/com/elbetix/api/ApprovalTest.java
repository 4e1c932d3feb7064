package com.elbetix.api;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.elbetix.domain.shop.payment.PaymentApplicationService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class ApprovalTest extends ApiTest {

    @SpyBean
    private PaymentApplicationService paymentApplicationService;

    @BeforeEach
    void ordersWithGoods() {
        cabinetsWithGoods();
        sql("INSERT INTO shop_order (order_id, corpid, ucid, biz_order_id) VALUES (1, 'YOUR_CORPID', 'u1', 'B1'), (2, 'YOUR_CORPID', NULL, 'B2')",
                "INSERT INTO shop_order_goods (order_goods_id, order_id, goods_id, quantity, status) VALUES (1, 1, 1, 6, 1), (2, 1, 2, 1, 5), (3, 2, 2, 1, 2)");
    }

    @Test
    void submitStoresPendingReturnAndMarksOrderGoodsReturning() throws Exception {
        // Validation runs in this order: missing line id, quantity and images, then an unknown
        // line, then a line already at status 5.
        expectMsg(postJson("/api/approval/submit", "{}"), "订单商品ID不能为空");
        expectMsg(postJson("/api/approval/submit", "{\"orderGoodsId\":1}"), "归还数量不能为空");
        expectMsg(postJson("/api/approval/submit", "{\"orderGoodsId\":1,\"returnQuantity\":1}"), "归还图片不能为空");
        expectMsg(postJson("/api/approval/submit", "{\"orderGoodsId\":9,\"returnQuantity\":1,\"returnImages\":\"a.jpg\"}"), "订单商品不存在");
        expectMsg(postJson("/api/approval/submit", "{\"orderGoodsId\":2,\"returnQuantity\":1,\"returnImages\":\"a.jpg\"}"), "订单商品状态为退货中或已退货");
        postJson("/api/approval/submit", "{\"orderGoodsId\":1,\"returnQuantity\":1,\"returnImages\":\"a.jpg\"}")
                .andExpect(jsonPath("$.data.approvalId").isNumber());
        // The approval must carry type 0, status 1, the order's corp, order 1 and goods 1, and its
        // line must now be at status 2.
        assertEquals("0 1 YOUR_CORPID 1 1 2", value("SELECT CONCAT_WS(' ', a.approval_type, a.status, a.corpid, a.order_id, a.goods_id, g.status) "
                + "FROM return_approval a JOIN shop_order_goods g ON g.order_goods_id = a.order_goods_id"));
    }

    @Test
    void handleRefundsOnApprovalRejectsAndRefusesWhatIsNotPending() throws Exception {
        sql("INSERT INTO return_approval (approval_id, approval_type, order_id, order_goods_id, status) VALUES (1, 0, 1, 1, 1), (2, 0, 1, 1, 1), (3, 0, 2, 3, 1)");
        expectMsg(postJson("/api/approval/handle", "{\"status\":2}"), "审批ID不能为空");
        expectMsg(postJson("/api/approval/handle", "{\"approvalId\":1}"), "操作状态不能为空");
        expectMsg(postJson("/api/approval/handle", "{\"approvalId\":1,\"status\":2,\"returnAmount\":0}"), "归还金额不能为空或小于等于0");
        expectMsg(postJson("/api/approval/handle", "{\"approvalId\":1,\"status\":4}"), "无效的操作状态");
        // A 501-character remark must be turned away before any refund is tried, which never() on
        // the spy confirms.
        postJson("/api/approval/handle", "{\"approvalId\":1,\"status\":2,\"returnAmount\":1,\"auditRemark\":\"" + "x".repeat(501) + "\"}");
        verify(paymentApplicationService, never()).refund(any(), any(), any(), any(), any(), anyInt());
        // 3.5 is refunded as 350, and approval 1 leaves the pending state, so the following
        // rejection is refused.
        expectMsg(postJson("/api/approval/handle", "{\"approvalId\":1,\"status\":2,\"returnAmount\":3.5,\"auditRemark\":\"ok\"}"), "操作成功");
        expectMsg(postJson("/api/approval/handle", "{\"approvalId\":1,\"status\":3}"), "审批不是待处理状态");
        expectMsg(postJson("/api/approval/handle", "{\"approvalId\":3,\"status\":2,\"returnAmount\":1}"), "退款失败：invalid refund request");
        // CONCAT_WS skips NULL columns, so approval 3, which has no amount or remark, yields only
        // its own status and its line status: 1 2.
        assertEquals(List.of("2 3.50 ok 5", "1 2"), jdbc.queryForList("SELECT CONCAT_WS(' ', a.status, a.return_amount, a.audit_remark, g.status) "
                + "FROM return_approval a JOIN shop_order_goods g ON g.order_goods_id = a.order_goods_id WHERE approval_id IN (1, 3)", String.class));
        postJson("/api/approval/handle", "{\"approvalId\":2,\"status\":3}");
        assertEquals("3 1", value("SELECT CONCAT_WS(' ', a.status, g.status) FROM return_approval a JOIN shop_order_goods g ON g.order_goods_id = a.order_goods_id WHERE approval_id = 2"));
    }

    @Test
    void returnListShowsGoodsAndOrderGoods() throws Exception {
        // Only approval 1 is both type 0 and pending, so the status 1 list has one row, named
        // after goods 2.
        sql("INSERT INTO return_approval (approval_id, approval_type, corpid, order_id, goods_id, status) VALUES "
                + "(1, 0, 'YOUR_CORPID', 1, 2, 1), (2, 0, 'YOUR_CORPID', 1, 1, 2), (3, 1, 'YOUR_CORPID', 1, 1, 1)");
        mvc.perform(get("/api/approval/list?corpid=YOUR_CORPID&status=1"))
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.rows[0].goodsName").value("soda"));
        mvc.perform(get("/api/approval/getApprovalOrderGoods?approvalId=1")).andExpect(jsonPath("$.data[*].orderGoodsId").value(contains(1, 2)));
    }

    @Test
    void assetApprovalAllocatesCellsInOrderAndOpensThem() throws Exception {
        sql("INSERT INTO return_approval (approval_id, approval_type, corpid, order_id, status) VALUES (7, 1, 'YOUR_CORPID', 1, 1), (8, 1, 'YOUR_CORPID', 2, 1)",
                "UPDATE shop_order_goods SET quantity = 9 WHERE order_goods_id = 2");
        expectMsg(postJson("/api/approval/handle/allocateApprovalGoods", "{\"approvalId\":7}"), "商品库存不足：2");
        // After the shortage the cells are back at 5, 2 and 7, so the deductions already made for
        // goods 1 were rolled back as well.
        assertEquals(List.of(5, 2, 7), jdbc.queryForList("SELECT stock FROM cabinet_cell WHERE cell_id IN (1, 2, 3) ORDER BY cell_id", Integer.class));
        // The failed allocation still leaves one log row of type allocateApprovalGoods with status
        // 2.
        assertEquals("allocateApprovalGoods 2", value("SELECT CONCAT_WS(' ', operation_type, status) FROM payment_operation_log"));
        sql("UPDATE shop_order_goods SET quantity = 1 WHERE order_goods_id = 2");
        expectMsg(postJson("/api/approval/handle/asset", "{\"approvalId\":7,\"status\":2}"), "操作成功");
        assertEquals(List.of(0, 1, 6), jdbc.queryForList("SELECT stock FROM cabinet_cell WHERE cell_id IN (1, 2, 3) ORDER BY cell_id", Integer.class));
        mvc.perform(get("/api/approval/getApprovalGoodsCell?approvalId=7"))
                .andExpect(jsonPath("$.data[*].cellId").value(contains(1, 2, 3)))
                .andExpect(jsonPath("$.data[*].quantity").value(contains(5, 1, 1)));
        mvc.perform(get("/api/approval/detail/asset?approval_id=7"))
                .andExpect(jsonPath("$.data.approval.status").value(2))
                .andExpect(jsonPath("$.data.orderGoods[*].orderGoodsId").value(contains(1, 2)))
                .andExpect(jsonPath("$.data.approvalGoodsCells.length()").value(3));
        // Approval 8 is rejected, after which approving it is refused as no longer pending.
        expectMsg(postJson("/api/approval/handle/asset", "{\"approvalId\":8,\"status\":3}"), "操作成功");
        expectMsg(postJson("/api/approval/handle/asset", "{\"approvalId\":8,\"status\":2}"), "审批不是待处理状态");
        mvc.perform(get("/api/approval/list/asset?status=3")).andExpect(jsonPath("$.data.rows[0].orderGoods[*].orderGoodsId").value(contains(3)));
        // The lowest allocated row belongs to approval 7, which is now at status 2, and points at
        // cell 1.
        String firstCell = String.valueOf(value("SELECT MIN(approval_goods_cell_id) FROM approval_goods_cell"));
        // Opening that row must publish exactly this payload on the test topic.
        assertEquals("8A0A0311", publishedBy(post("/api/approval/openCabinet/" + firstCell).contentType(MediaType.APPLICATION_JSON).content("{}")));
        // Row 99 links cell 1 to the rejected approval 8, so opening it fails the status 2 check.
        sql("INSERT INTO approval_goods_cell (approval_goods_cell_id, approval_id, cell_id) VALUES (99, 8, 1)");
        assertEquals("审批未通过", errorOf(post("/api/approval/openCabinet/99").contentType(MediaType.APPLICATION_JSON).content("{}")));
    }

    @Test
    void checkCodeAcceptsOnlyTheCorpsCode() throws Exception {
        sql("INSERT INTO approval_code (corpid, approval_type, code) VALUES ('YOUR_CORPID', 1, 'C1')");
        // The stored code passes with corpid left empty, while the same code under approval type 0
        // is refused.
        expectMsg(mvc.perform(post("/api/approval/checkCode?corpid=&approvalType=1&code=C1")), "校验成功");
        expectMsg(mvc.perform(post("/api/approval/checkCode?corpid=YOUR_CORPID&approvalType=0&code=C1")), "审批码错误");
    }

    private ResultActions postJson(String url, String body) throws Exception {
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /**
     * Passes when the body holds the message as a quoted JSON string; on failure the whole body is
     * shown.
     */
    private void expectMsg(ResultActions result, String message) throws Exception {
        String body = result.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertTrue(body.contains("\"" + message + "\""), body);
    }
}
