/*
 * Exposes goods management over HTTP under /api/manage/goods. Each handler turns request data into
 * a query or command, hands it to the injected GoodsApplicationService and wraps the result in a
 * ResponseDTO. Listing and single lookup return data. Add, bulk delete and update return an empty
 * ok response, so their failures reach the client only as exceptions from validation or from the
 * service.
 */
package com.elbetix.api.controller.manage;

import com.elbetix.common.core.dto.ResponseDTO;
import com.elbetix.common.core.page.PageDTO;
import com.elbetix.domain.common.command.BulkOperationCommand;
import com.elbetix.domain.shop.goods.GoodsApplicationService;
import com.elbetix.domain.shop.goods.command.AddGoodsCommand;
import com.elbetix.domain.shop.goods.command.UpdateGoodsCommand;
import com.elbetix.domain.shop.goods.db.SearchGoodsDO;
import com.elbetix.domain.shop.goods.dto.ShopGoodsDTO;
import com.elbetix.domain.shop.goods.query.SearchShopGoodsQuery;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController
@RequestMapping("/api/manage/goods")
public class ManageGoodsController {

    private static final Logger log = LoggerFactory.getLogger(ManageGoodsController.class);

    /**
     * This is the only collaborator and is set once by the constructor; every handler delegates to
     * it.
     */
    private final GoodsApplicationService goodsApplicationService;

    /**
     * 商品管理 列表
     */
    @Operation(summary = "商品列表")
    @GetMapping("/list")
    public ResponseDTO<PageDTO<ShopGoodsDTO>> goodsList(SearchShopGoodsQuery<SearchGoodsDO> query) {
        // The query has no @RequestBody, so Spring binds its paging and filter fields from
        // query-string parameters rather than from a JSON body.
        PageDTO<ShopGoodsDTO> page = goodsApplicationService.getGoodsList(query);
        return ResponseDTO.ok(page);
    }

    /**
     * 商品管理 添加
     */
    @Operation(summary = "新增商品")
    @PostMapping
    public ResponseDTO<Void> add(@Validated @RequestBody AddGoodsCommand command) {
        // @Validated makes Spring check the command's constraints before this method runs, so a
        // violation rejects the request and the service is never called.
        goodsApplicationService.addGoods(command);
        return ResponseDTO.ok();
    }

    /**
     * 商品管理 删除
     */
    @Operation(summary = "删除商品")
    @DeleteMapping("/{goodsIds}")
    public ResponseDTO<Void> remove(@PathVariable @NotNull List<Long> goodsIds) {
        // Spring splits the comma-separated path segment into the list, so DELETE
        // /api/manage/goods/3,7 yields [3, 7]. Both ids then go to the service together in one
        // bulk command.
        BulkOperationCommand<Long> bulkDeleteCommand = new BulkOperationCommand<>(goodsIds);
        goodsApplicationService.deleteGoods(bulkDeleteCommand);
        return ResponseDTO.ok();
    }

    /**
     * 商品管理 修改
     */
    @Operation(summary = "修改商品")
    @PutMapping("/{goodsId}")
    public ResponseDTO<Void> edit(@PathVariable Long goodsId, @Validated @RequestBody UpdateGoodsCommand command) {
        // The path id replaces any goodsId sent in the body, so PUT /api/manage/goods/5 always
        // targets goods 5 whatever the body carries.
        command.setGoodsId(goodsId);
        goodsApplicationService.updateGoods(command);
        return ResponseDTO.ok();
    }

    /**
     * 商品 查看
     */
    @Operation(summary = "商品列表")
    @GetMapping("/getGoodsInfo")
    public ResponseDTO<ShopGoodsDTO> getGoodsInfo(@RequestParam Long goodsId) {
        // goodsId is a required query parameter, so a request without it is rejected by Spring
        // before this line.
        ShopGoodsDTO goodsInfo = goodsApplicationService.getGoodsInfo(goodsId);
        return ResponseDTO.ok(goodsInfo);
    }

    public ManageGoodsController(GoodsApplicationService goodsApplicationService) {
        this.goodsApplicationService = goodsApplicationService;
    }

}
