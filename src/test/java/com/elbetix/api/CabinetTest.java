/*
 * Integration tests for cabinet listings, cell stock maintenance, lock commands over MQTT and the
 * signed open API, all on the shared cabinet fixture. Listings are checked by cabinet and cell
 * ids, stock changes by reading cabinet_cell directly, and MQTT publishing through the base
 * class's subscriber.
 */
package com.elbetix.api;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.json.JSONUtil;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class CabinetTest extends ApiTest {

    @BeforeEach
    void cabinets() {
        cabinetsWithGoods();
    }

    @Test
    void cabinetDetailsListCellsByCabinetType() throws Exception {
        // Shop 1's cabinets 1 and 2 are listed, but not cabinet 3 of type 2, which only the
        // renting listing returns.
        mvc.perform(get("/api/cabinet/detail?shopId=1"))
                .andExpect(jsonPath("$.data[*].cabinetId").value(contains(1, 2)))
                .andExpect(jsonPath("$.data[1].cells[*].cellId").value(contains(2, 3)))
                .andExpect(jsonPath("$.data[1].cells[1].goodsName").value("soda"));
        // Cell 5 of cabinet 3 is held by user 42, so it is absent from the renting cells and
        // appears in that user's listing instead.
        mvc.perform(get("/api/cabinet/detail/renting?shopId=1"))
                .andExpect(jsonPath("$.data[*].cabinetId").value(3))
                .andExpect(jsonPath("$.data[0].cells[*].cellId").value(4));
        mvc.perform(get("/api/cabinet/detail/user?corpid=YOUR_CORPID&ab98UserId=42"))
                .andExpect(jsonPath("$.data[0].cells[*].cellId").value(5));
    }

    @Test
    void cellStockIsConfiguredChangedAndCleared() throws Exception {
        mvc.perform(put("/api/cabinet/configureGoodsCellsStock/4/2/9"));
        // Configuring sets both the goods and the stock of cell 4.
        assertEquals(Map.of("goods_id", 2L, "stock", 9), jdbc.queryForMap("SELECT goods_id, stock FROM cabinet_cell WHERE cell_id = 4"));
        assertEquals("商品不存在：99", errorOf(put("/api/cabinet/configureGoodsCellsStock/4/99/1")));
        // A negative stock is answered with code 99999 rather than an exception.
        mvc.perform(put("/api/cabinet/changeGoodsCellsStock/4/-1")).andExpect(jsonPath("$.code").value(99999));
        mvc.perform(put("/api/cabinet/changeGoodsCellsStock/4/3"));
        // The stock is set, not added to: 9 becomes 3.
        assertEquals(3, value("SELECT stock FROM cabinet_cell WHERE cell_id = 4"));
        mvc.perform(put("/api/cabinet/clearGoodsCells/1"));
        // Clearing nulls the goods, so COUNT over goods_id gives 0, and sets the stock to 0.
        assertEquals(Map.of("goods", 0L, "stock", 0), jdbc.queryForMap("SELECT COUNT(goods_id) goods, stock FROM cabinet_cell WHERE cell_id = 1"));
    }

    @Test
    void openCabinetPublishesLockCommandAndRecordsOperation() throws Exception {
        // Opening cell 3 publishes this payload on the test topic and records an operation with
        // the cell's goods name, status 1 and type 2.
        assertEquals("8A0A0511", publishedBy(post("/api/cabinet/openCabinet/2/5").contentType(MediaType.APPLICATION_JSON).content("{\"cellId\":3}")));
        assertEquals(Map.of("goods_name", "soda", "status", 1, "operation_type", 2),
                jdbc.queryForMap("SELECT goods_name, status, operation_type FROM cabinet_cell_operation"));
        // Cabinet 3 uses MQTT server 2 at port 1 and the publish fails, yet an operation row for
        // cell 4 is kept, with status 2.
        assertEquals("发送指令失败", errorOf(post("/api/cabinet/openCabinet/3/6").contentType(MediaType.APPLICATION_JSON).content("{\"cellId\":4}")));
        assertEquals(2, value("SELECT status FROM cabinet_cell_operation WHERE cell_id = 4"));
    }

    @Test
    void signedOpenApiListsConsumablesCabinetsAndCells() throws Exception {
        // The sign is the MD5 of bizContent, timestamp and the app id string joined in that order.
        mvc.perform(signed("/api/cabinets/list", SecureUtil.md5("{\"cabinetId\":2}1700000000YOUR_OPEN_APP_ID")))
                .andExpect(jsonPath("$.data[*].cabinetId").value(2))
                .andExpect(jsonPath("$.data[0].shopName").value("A"));
        mvc.perform(signed("/api/cabinets/cells", SecureUtil.md5("{\"cabinetId\":2}1700000000YOUR_OPEN_APP_ID")))
                .andExpect(jsonPath("$.data[*].cellId").value(contains(2, 3)));
        // A wrong sign is answered in the body's msg rather than thrown.
        mvc.perform(signed("/api/cabinets/cells", "0123")).andExpect(jsonPath("$.msg").value("sign校验失败"));
        // A body that is a JSON array rather than an object is refused as invalid request
        // parameters.
        mvc.perform(post("/api/cabinets/list").content("[1]")).andExpect(jsonPath("$.msg").value("请求参数无效"));
    }

    private MockHttpServletRequestBuilder signed(String url, String sign) {
        // Wraps the fixed bizContent for cabinet 2 and the fixed timestamp with the given sign; no
        // content type is set.
        return post(url).content(JSONUtil.toJsonStr(Map.of("timestamp", "1700000000", "bizContent", "{\"cabinetId\":2}", "sign", sign)));
    }
}
