/*
 * Exercises order submission, cabinet opening, order queries and refunds against data seeded by
 * cabinetsWithGoods before each test. Each request goes through MockMvc, and the result is checked
 * both in the JSON reply and by reading the tables with jdbc. The expected figures therefore
 * depend on the fixture's cells, stock and prices.
 */
package com.elbetix.api;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class OrderTest extends ApiTest {

    @BeforeEach
    void cabinets() {
        cabinetsWithGoods();
    }

    @Test
    void submitLowersStockAndStoresOrderWithItsGoods() throws Exception {
        // Two units from cell 2 come to 7.00 and one unit from cell 3 to 3.00, which gives the
        // expected total of 10.0.
        submit("[{\"goodsId\":1,\"cellId\":2,\"quantity\":2},{\"goodsId\":2,\"cellId\":3,\"quantity\":1}]")
                .andExpect(jsonPath("$.data.totalAmount").value(10.0));
        // Cell 2 drops from 2 to 0 and cell 3 drops from 7 to 6.
        assertEquals(List.of(0, 6), jdbc.queryForList("SELECT stock FROM cabinet_cell WHERE cell_id IN (2, 3) ORDER BY cell_id", Integer.class));
        assertEquals(Map.of("total_amount", new java.math.BigDecimal("10.00"), "ucid", "u1"), jdbc.queryForMap("SELECT total_amount, ucid FROM shop_order"));
        assertEquals(List.of("cola 7.00 1", "soda 3.00 1"), jdbc.queryForList(
                "SELECT CONCAT_WS(' ', goods_name, total_amount, status) FROM shop_order_goods ORDER BY goods_id", String.class));
    }

    @Test
    void submitWithoutEnoughStockChangesNothingAndIsLogged() throws Exception {
        // The first line fits cell 3, but cell 2 holds only 2 units against the 3 asked for, so
        // the whole submit fails and the message names cell 2.
        submit("[{\"goodsId\":2,\"cellId\":3,\"quantity\":1},{\"goodsId\":1,\"cellId\":2,\"quantity\":3}]")
                .andExpect(jsonPath("$.msg").value("格口商品库存不足：2"));
        // Cell 3 still holds 7, so nothing taken for the first line survives when a later line
        // fails.
        assertEquals(7, value("SELECT stock FROM cabinet_cell WHERE cell_id = 3"));
        assertEquals(0L, value("SELECT COUNT(*) FROM shop_order"));
        // The log row needs status 2, and its params must include the quantity-3 line; LOCATE
        // yields 1 when it is found.
        assertEquals("submitOrder 2 1", value("SELECT CONCAT_WS(' ', operation_type, status, LOCATE('\"quantity\":3', params) > 0) FROM payment_operation_log"));
        submit("[]").andExpect(status().isBadRequest());
    }

    @Test
    void openCabinetOpensTheCellOfTheOrderGoods() throws Exception {
        sql("INSERT INTO shop_order_goods (order_goods_id, order_id, goods_id, cell_id, quantity, status) VALUES (1, 1, 2, 3, 1, 1)");
        assertEquals("8A0A0511", publishedBy(post("/api/order/openCabinet/1/1").contentType(MediaType.APPLICATION_JSON).content("{}")));
        assertEquals("soda 1", value("SELECT CONCAT_WS(' ', goods_name, status) FROM cabinet_cell_operation WHERE cell_id = 3"));
        assertEquals("订单商品不存在：1", errorOf(post("/api/order/openCabinet/2/1").contentType(MediaType.APPLICATION_JSON).content("{}")));
    }

    @Test
    void userOrdersAreFilteredByReturnState() throws Exception {
        // Both orders belong to openid o1 but differ in corp and qy user; the line statuses 1, 5
        // and 2 decide which lines count as returned.
        sql("INSERT INTO shop_order (order_id, corpid, openid, qy_user_id) VALUES (1, 'YOUR_CORPID', 'o1', 7), (2, 'c2', 'o1', 8)",
                "INSERT INTO shop_order_goods (order_goods_id, order_id, goods_id, status) VALUES (1, 1, 1, 1), (2, 1, 2, 5), (3, 2, 1, 2)");
        mvc.perform(get("/api/order/user/o1")).andExpect(jsonPath("$.data.orders[*].orderId").value(contains(2, 1)));
        // hasReturn=1 lists the lines with status 5 and 2, ids 2 and 3, across both corps.
        mvc.perform(get("/api/order/user/o1?hasReturn=1")).andExpect(jsonPath("$.data.orderGoods[*].orderGoodsId").value(contains(2, 3)));
        mvc.perform(get("/api/order/user/o1?hasReturn=0"))
                .andExpect(jsonPath("$.data.orders[*].orderId").value(contains(1)))
                .andExpect(jsonPath("$.data.goods[*].goodsName").value(contains("cola")));
        // Order 2's only line has status 2, so c2 combined with hasReturn=0 leaves nothing.
        mvc.perform(get("/api/order/user/o1?corpid=c2&hasReturn=0")).andExpect(jsonPath("$.data.orders").isEmpty());
        // The qy route selects by qy user 7, so only order 1 and its status-5 line appear.
        mvc.perform(get("/api/order/user/qy/7?hasReturn=1"))
                .andExpect(jsonPath("$.data.orderGoods[*].orderGoodsId").value(contains(2)))
                .andExpect(jsonPath("$.data.goods[*].goodsId").value(contains(2)));
    }

    @Test
    void refundGoesToPaymentCenterWithinTheOrderTotal() throws Exception {
        sql("INSERT INTO shop_order (order_id, ucid, biz_order_id, total_amount) VALUES (1, 'u1', 'B1', 12.00)");
        // money is in fen: 1200 equals the 12.00 total, so it is accepted, and the reply quotes
        // the business order id B1.
        mvc.perform(post("/api/order/refund/1?money=1200"))
                .andExpect(jsonPath("$.data.success").value(true))
                .andExpect(jsonPath("$.data.msg").value("refunded 1200 fen of order B1"));
        mvc.perform(post("/api/order/refund/1?money=-1")).andExpect(jsonPath("$.data.msg").value("退款金额不能为负数"));
        // One fen above the total is rejected, as is the negative amount above.
        mvc.perform(post("/api/order/refund/1?money=1201")).andExpect(jsonPath("$.data.msg").value("退款金额不能超过订单总额"));
    }

    /**
     * Wraps a raw JSON goods array in a submit body with fixed corp, openid, qy user 7 and ucid
     * u1; that ucid is read back from shop_order.
     */
    private ResultActions submit(String goodsList) throws Exception {
        return mvc.perform(post("/api/order/submit").contentType(MediaType.APPLICATION_JSON)
                .content("{\"corpid\":\"YOUR_CORPID\",\"openid\":\"o1\",\"qyUserId\":7,\"ucid\":\"u1\",\"goodsList\":" + goodsList + "}"));
    }
}
