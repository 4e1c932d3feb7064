/*
 * Checks the shop list, the goods list, the per-shop goods view and goods management CRUD, all on
 * the cabinetsWithGoods fixture loaded before each test. Filtering, paging and stock sums are
 * asserted on the JSON, and soft deletion is confirmed in shop_goods with jdbc.
 */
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
        cabinetsWithGoods();
    }

    @Test
    void shopListFiltersByCorpAndModeWithDefaults() throws Exception {
        // With no parameters exactly one shop, id 1, is listed; the single-element array is
        // compared directly with 1.
        mvc.perform(get("/api/shop/list")).andExpect(jsonPath("$.data[*].shopId").value(1));
        mvc.perform(get("/api/shop/list?corpid=YOUR_CORPID&mode=2")).andExpect(jsonPath("$.data[*].shopId").value(2));
    }

    @Test
    void goodsListSumsCellStockAndFilters() throws Exception {
        // Goods 1's stock of 7 is summed over the cells that hold it.
        mvc.perform(get("/api/shop/goods/list"))
                .andExpect(jsonPath("$.data[*].goodsId").value(contains(1, 2)))
                .andExpect(jsonPath("$.data[0].stock").value(7));
        // goodsName matches partially: so with status 1 finds only goods 2.
        mvc.perform(get("/api/shop/goods/list?goodsName=so&status=1")).andExpect(jsonPath("$.data[*].goodsId").value(2));
        // Corp c2 with category 8 matches nothing in the fixture.
        mvc.perform(get("/api/shop/goods/list?corpid=c2&categoryId=8")).andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void goodsOfShopGroupCellsByCabinet() throws Exception {
        // Cells 1 to 3 are listed in order; cell 3 holds category-2 goods with stock 7, and two
        // categories are returned.
        mvc.perform(get("/api/shop/goods?shopId=1"))
                .andExpect(jsonPath("$.data.goodsList[*].cellId").value(contains(1, 2, 3)))
                .andExpect(jsonPath("$.data.goodsList[2].categoryId").value(2))
                .andExpect(jsonPath("$.data.goodsList[2].stock").value(7))
                .andExpect(jsonPath("$.data.categoryList", hasSize(2)))
                .andExpect(jsonPath("$.data.categoryList[1].categoryName").value("south"));
    }

    @Test
    void manageGoodsPagesAddsEditsDeletesAndReads() throws Exception {
        // Page 2 with size 1 holds the second of the two goods for YOUR_CORPID.
        mvc.perform(get("/api/manage/goods/list?pageNum=2&pageSize=1&corpid=YOUR_CORPID"))
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.rows[0].goodsId").value(2));
        mvc.perform(post("/api/manage/goods").contentType(MediaType.APPLICATION_JSON).content("{\"goodsName\":\"juice\",\"price\":4}"))
                .andExpect(jsonPath("$.code").value(0));
        // A body without goodsName is rejected with 400.
        mvc.perform(post("/api/manage/goods").contentType(MediaType.APPLICATION_JSON).content("{\"price\":4}")).andExpect(status().isBadRequest());
        mvc.perform(put("/api/manage/goods/2").contentType(MediaType.APPLICATION_JSON).content("{\"goodsName\":\"soda2\",\"price\":5}"));
        // The edit shows up, while stock, taken from the cells, stays at 7.
        mvc.perform(get("/api/manage/goods/getGoodsInfo?goodsId=2"))
                .andExpect(jsonPath("$.data.goodsName").value("soda2"))
                .andExpect(jsonPath("$.data.stock").value(7));
        // Both ids go comma-separated in one path segment, and the rows are flagged deleted rather
        // than removed.
        mvc.perform(delete("/api/manage/goods/2,3"));
        assertEquals(2L, value("SELECT COUNT(*) FROM shop_goods WHERE deleted = 1"));
        // The added juice gets an id above 3 and is not deleted.
        assertEquals("juice", value("SELECT goods_name FROM shop_goods WHERE deleted = 0 AND goods_id > 3"));
        // Once soft-deleted, goods 2 reads as missing.
        assertEquals("商品不存在：2", errorOf(get("/api/manage/goods/getGoodsInfo?goodsId=2")));
    }
}
