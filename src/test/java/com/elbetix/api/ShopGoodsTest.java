package com.elbetix.api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ShopGoodsTest extends ApiTest {

    @BeforeEach
    void goodsInCells() {
        sql("INSERT INTO shop (shop_id, shop_name, corpid, mode) VALUES (1, 'A', 'YOUR_CORPID', 4), (2, 'B', 'YOUR_CORPID', 2), (3, 'C', 'c2', 4)",
                "INSERT INTO shop_goods (goods_id, goods_name, price, status, corpid, belong_type, category_id) VALUES "
                        + "(1, 'cola', 3.50, 1, 'YOUR_CORPID', 0, 7), (2, 'soda', 3.00, 1, 'YOUR_CORPID', 0, 8), (3, 'tea', 1, 1, 'c2', 0, 7)",
                "INSERT INTO smart_cabinet (cabinet_id, cabinet_name, shop_id, cabinet_type) VALUES (1, 'north', 1, 0), (2, 'south', 1, 1), (3, 'far', 3, 0)",
                "INSERT INTO cabinet_cell (cell_id, cabinet_id, goods_id, stock) VALUES (1, 1, 1, 5), (2, 2, 1, 2), (3, 2, 2, 7), (4, 1, NULL, 0), (5, 3, 3, 1)");
    }

    @Test
    void shopListFiltersByCorpAndModeWithDefaults() throws Exception {
        mvc.perform(get("/api/shop/list")).andExpect(jsonPath("$.data[*].shopId").value(1));
        mvc.perform(get("/api/shop/list?corpid=YOUR_CORPID&mode=2")).andExpect(jsonPath("$.data[*].shopId").value(2));
    }

    @Test
    void goodsListSumsCellStockAndFilters() throws Exception {
        mvc.perform(get("/api/shop/goods/list"))
                .andExpect(jsonPath("$.data[*].goodsId").value(contains(1, 2)))
                .andExpect(jsonPath("$.data[0].stock").value(7));
        mvc.perform(get("/api/shop/goods/list?goodsName=so&status=1")).andExpect(jsonPath("$.data[*].goodsId").value(2));
        mvc.perform(get("/api/shop/goods/list?corpid=c2&categoryId=8")).andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void goodsOfShopGroupCellsByCabinet() throws Exception {
        mvc.perform(get("/api/shop/goods?shopId=1"))
                .andExpect(jsonPath("$.data.goodsList[*].cellId").value(contains(1, 2, 3)))
                .andExpect(jsonPath("$.data.goodsList[2].categoryId").value(2))
                .andExpect(jsonPath("$.data.goodsList[2].stock").value(7))
                .andExpect(jsonPath("$.data.categoryList", hasSize(2)))
                .andExpect(jsonPath("$.data.categoryList[1].categoryName").value("south"));
    }

    @Test
    void manageGoodsPagesAddsEditsDeletesAndReads() throws Exception {
        mvc.perform(get("/api/manage/goods/list?pageNum=2&pageSize=1&corpid=YOUR_CORPID"))
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.rows[0].goodsId").value(2));
        mvc.perform(post("/api/manage/goods").contentType(MediaType.APPLICATION_JSON).content("{\"goodsName\":\"juice\",\"price\":4}"))
                .andExpect(jsonPath("$.code").value(0));
        mvc.perform(post("/api/manage/goods").contentType(MediaType.APPLICATION_JSON).content("{\"price\":4}")).andExpect(status().isBadRequest());
        mvc.perform(put("/api/manage/goods/2").contentType(MediaType.APPLICATION_JSON).content("{\"goodsName\":\"soda2\",\"price\":5}"));
        mvc.perform(get("/api/manage/goods/getGoodsInfo?goodsId=2"))
                .andExpect(jsonPath("$.data.goodsName").value("soda2"))
                .andExpect(jsonPath("$.data.stock").value(7));
        mvc.perform(delete("/api/manage/goods/2,3"));
        assertEquals(2L, value("SELECT COUNT(*) FROM shop_goods WHERE deleted = 1"));
        assertEquals("juice", value("SELECT goods_name FROM shop_goods WHERE deleted = 0 AND goods_id > 3"));
        assertEquals("商品不存在：2", errorOf(get("/api/manage/goods/getGoodsInfo?goodsId=2")));
    }
}
