/*
 * Serves shop data for a corp and builds the redirects for the WeChat and WeCom OAuth login flows.
 * The list and goods endpoints fill in defaults, such as the corpid from WeixinConstants when none
 * is given, and then hand off to the shop, goods and category services. The qy/wechatAuth
 * endpoints send the browser to the WeChat authorize URL with a redirect_uri that points back to
 * one of this controller's *Redirect endpoints. Each of those endpoints then forwards the browser
 * to the front end, adding a fixed corpid and device along with every parameter the browser
 * brought, such as the returned code and state. The only cross-call state is carried in these
 * URLs.
 */
package com.elbetix.api.controller;

import cn.hutool.core.util.URLUtil;
import cn.hutool.http.useragent.UserAgent;
import cn.hutool.http.useragent.UserAgentUtil;

import com.elbetix.api.response.ShopGoodsResponse;
import com.elbetix.common.constant.WeixinConstants;
import com.elbetix.common.core.dto.ResponseDTO;
import com.elbetix.domain.shop.category.CategoryApplicationService;
import com.elbetix.domain.shop.category.db.ShopCategoryEntity;
import com.elbetix.domain.shop.category.dto.ShopCategoryDTO;
import com.elbetix.domain.shop.goods.GoodsApplicationService;
import com.elbetix.domain.shop.goods.db.SearchGoodsDO;
import com.elbetix.domain.shop.goods.db.SearchGoodsWithCabinetDO;
import com.elbetix.domain.shop.goods.query.SearchShopGoodsQuery;
import com.elbetix.domain.shop.shop.ShopApplicationService;
import com.elbetix.domain.shop.shop.db.ShopEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.view.RedirectView;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 商家
 *
 */
@Slf4j
@RestController
@RequestMapping("/api/shop")
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RequiredArgsConstructor
public class ShopController {

    private final ShopApplicationService shopApplicationService;

    private final GoodsApplicationService goodsApplicationService;

    /**
     * Not read by any endpoint shown here; categories are instead built from goods rows in
     * getShopGoodsInfo.
     */
    private final CategoryApplicationService categoryApplicationService;

    /**
     * 获取商户列表
     *
     * @param corpid 企业CorpId
     */
    @GetMapping("/list")
    public ResponseDTO<List<ShopEntity>> getShopList(@RequestParam(required = false) String corpid,
                                                      @RequestParam(required = false) Long mode) {
        // Without a mode, 4 is used; for example /list?corpid=abc means getShopListByCorpid("abc",
        // 4).
        Long modeValue = mode != null ? mode : 4L;
        List<ShopEntity> shopList;
        // Blank or absent corpid falls back to the configured WeixinConstants.corpid.
        if (StringUtils.isNotBlank(corpid)) {
            shopList = shopApplicationService.getShopListByCorpid(corpid,modeValue);
        } else {
            shopList = shopApplicationService.getShopListByCorpid(WeixinConstants.corpid,modeValue);
        }
        return ResponseDTO.ok(shopList);
    }

    /**
     * 获取商品列表
     *
     * @param query 参数
     */
    @GetMapping("/goods/list")
    public ResponseDTO<List<SearchGoodsDO>> getShopGoodsList(SearchShopGoodsQuery<SearchGoodsDO> query) {
        if (StringUtils.isBlank(query.getCorpid())) {
            query.setCorpid(WeixinConstants.corpid);
        }
        // Null belongType defaults to 0 before querying.
        if (query.getBelongType() == null) {
            query.setBelongType(0);
        }
        List<SearchGoodsDO> goodsList = goodsApplicationService.selectGoodsList(query);
        return ResponseDTO.ok(goodsList);
    }

    /**
     * 获取商品信息
     *
     * @param shopId 店铺ID
     * @return
     */
    @GetMapping("/goods")
    public ResponseDTO<ShopGoodsResponse> getShopGoodsInfo(@RequestParam(required = false) Long shopId) {
        // A null shopId is passed straight through to the goods service.
        List<SearchGoodsWithCabinetDO> goodsWithCabinetList = goodsApplicationService.getGoodsWithCabinetList(shopId);
        goodsWithCabinetList.forEach(goodsWithCabinet -> {
            // Overwrites each row's categoryId with its cabinetId, so the client groups goods by
            // cabinet rather than by category.
            goodsWithCabinet.setCategoryId(goodsWithCabinet.getCabinetId());
        });
        // One category entry is built per goods row from cabinet id and name; distinct() collapses
        // repeats only as far as ShopCategoryDTO's equals treats such entries as equal.
        List<ShopCategoryDTO> categoryList = goodsWithCabinetList.stream().map(g -> {
            ShopCategoryDTO categoryDTO = new ShopCategoryDTO(new ShopCategoryEntity());
            categoryDTO.setCategoryId(g.getCategoryId());
            categoryDTO.setCategoryName(g.getCabinetName());
            return categoryDTO;
        }).distinct().collect(Collectors.toList());
        return ResponseDTO.ok(new ShopGoodsResponse(goodsWithCabinetList, categoryList, "0"));
    }

    @GetMapping("/wechatAuth")
    public RedirectView wechatAuthRedirect(HttpServletRequest request) {
        String shopId = request.getParameter("shopId");
        // Every parameter's first value is logged except where the name carries the token.
        request.getParameterMap().forEach((key, values) -> {
            // 参数名中携带的 token 不写入日志
            if (!key.contains("token=")) {
                log.info("wechatAuth key: {} value: {}", key, values[0]);
            }
        });

        // token 以 "token=xxx" 的形式出现在参数名中
        String token = request.getParameterMap().keySet().stream()
                .filter(key -> key.contains("token="))
                .findFirst()
                .orElse("");
        log.info("wechatAuth token present：{}", StringUtils.isNotBlank(token));
        String state = "";
        // The token arrives as a parameter name, such as a key of "token=abc", and the first such
        // key is taken.
        if(StringUtils.isNotBlank(token)){
            token = token.replace("token=", "");
            // Removes every "token=" occurrence, then encodes the rest into state, so key
            // "token=abc" yields state "token_abc"; without a token state is the literal "state".
            state = "token_" + URLEncoder.encode(token, StandardCharsets.UTF_8);
        } else {
            state = "state";
        }

        // This redirect_uri is already percent-encoded because it is pasted into the authorize URL
        // as-is, so anything appended to it must be encoded as well.
        String redirect_uri = "http%3A%2F%2Fwxshop.example%2Fshop";
        if(StringUtils.isNotBlank(shopId)){
            // shopId is encoded twice: once as a value in the shop URL's query string and once
            // because the whole redirect_uri is itself a query value; for example "a b" becomes
            // "a+b" and then "a%2Bb".
            redirect_uri = redirect_uri + "%3FshopId%3D" + URLEncoder.encode(URLEncoder.encode(shopId, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        }
        // 构建微信授权链接
        String authUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?" +
                "appid=" + WeixinConstants.appid +
                "&redirect_uri=" + redirect_uri +
                "&response_type=code" +
                "&scope=snsapi_base" +
                "&state=" + state +
                "#wechat_redirect";

        // 返回 RedirectView 对象
        return new RedirectView(authUrl);
    }

    /**
     * Starts the WeCom login: the configured corpid goes in the appid slot, and the agentid is
     * added; the code then comes back to approvalRedirect.
     */
    @GetMapping("/qy/wechatAuth")
    public RedirectView qyWechatAuthRedirect(HttpServletRequest request) {
        // 构建微信授权链接
        String authUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?" +
                "appid=" + WeixinConstants.corpid +
                "&redirect_uri=http%3A%2F%2Fwxshop.example%2Fshop-api%2Fapi%2Fshop%2FapprovalRedirect" +
                "&response_type=code" +
                "&scope=snsapi_base" +
                "&state=STATE" +
                "&agentid=" + WeixinConstants.agentid +
                "#wechat_redirect";

        // 返回 RedirectView 对象
        return new RedirectView(authUrl);
    }

    /**
     * Receives WeCom's code and state and forwards them to the front end's approval list route
     * with corpid and device=APP added.
     */
    @GetMapping("/approvalRedirect")
    public RedirectView approvalRedirect(HttpServletRequest request) {
        // 构建基础 URL 并追加所有请求参数
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl("http://wxshop.example/shop#/approval/list")
                .queryParam("corpid", WeixinConstants.corpid)
                .queryParam("device", "APP");

        // 追加所有原始请求参数
        request.getParameterMap().forEach((key, values) -> {
            // queryParam appends rather than replaces, so incoming corpid or device are dropped to
            // keep the fixed values the only ones.
            if (!"corpid".equals(key) && !"device".equals(key)) { // 避免重复
                builder.queryParam(key, (Object[]) values);
            }
        });

        // encode() percent-encodes each component; the "#/approval/list" part is kept as the
        // fragment, and the query parameters are placed before it.
        return new RedirectView(builder.build().encode().toUriString());
    }

    /**
     * Same as /qy/wechatAuth except that the code is returned to approvalAssetRedirect.
     */
    @GetMapping("/qy/wechatAuth/asset")
    public RedirectView qyWechatAuthAssetRedirect(HttpServletRequest request) {
        String authUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?" +
                "appid=" + WeixinConstants.corpid +
                "&redirect_uri=http%3A%2F%2Fwxshop.example%2Fshop-api%2Fapi%2Fshop%2FapprovalAssetRedirect" +
                "&response_type=code" +
                "&scope=snsapi_base" +
                "&state=STATE" +
                "&agentid=" + WeixinConstants.agentid +
                "#wechat_redirect";

        return new RedirectView(authUrl);
    }

    /**
     * Same as approvalRedirect, but it targets the approvalAsset list route.
     */
    @GetMapping("/approvalAssetRedirect")
    public RedirectView approvalAssetRedirect(HttpServletRequest request) {
        // 构建基础 URL 并追加所有请求参数
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl("http://wxshop.example/shop#/approvalAsset/list")
                .queryParam("corpid", WeixinConstants.corpid)
                .queryParam("device", "APP");

        // 追加所有原始请求参数
        request.getParameterMap().forEach((key, values) -> {
            if (!"corpid".equals(key) && !"device".equals(key)) { // 避免重复
                builder.queryParam(key, (Object[]) values);
            }
        });

        return new RedirectView(builder.build().encode().toUriString());
    }

    @GetMapping("/qy/wechatAuth/home")
    public RedirectView qyWechatAuthHomeRedirect(HttpServletRequest request) {
        String userAgent = request.getHeader("User-Agent");
        // A mobile agent is sent to homeRedirect (device APP); when parsing yields null or a
        // non-mobile agent, adminRedirect (device PC) is used.
        UserAgent ua = UserAgentUtil.parse(userAgent);
        // 根据是否为移动设备决定重定向路径
        String redirectPath = ua != null && ua.isMobile() ? "homeRedirect" : "adminRedirect";

        // 构建微信授权链接
        String authUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?" +
                "appid=" + WeixinConstants.corpid +
                "&redirect_uri=http%3A%2F%2Fwxshop.example%2Fshop-api%2Fapi%2Fshop%2F" + redirectPath +
                "&response_type=code" +
                "&scope=snsapi_base" +
                "&state=STATE" +
                "&agentid=" + WeixinConstants.agentid +
                "#wechat_redirect";

        return new RedirectView(authUrl);
    }

    /**
     * Forwards the WeCom callback parameters to the shop front end, with corpid and device=APP
     * placed first.
     */
    @GetMapping("/homeRedirect")
    public RedirectView homeRedirect(HttpServletRequest request) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl("http://wxshop.example/shop")
                .queryParam("corpid", WeixinConstants.corpid)
                .queryParam("device", "APP");

        request.getParameterMap().forEach((key, values) -> {
            if (!"corpid".equals(key) && !"device".equals(key)) {
                builder.queryParam(key, (Object[]) values);
            }
        });

        return new RedirectView(builder.build().encode().toUriString());
    }

    /**
     * Forwards the WeCom callback parameters to the admin front end, with device=PC instead of
     * APP.
     */
    @GetMapping("/adminRedirect")
    public RedirectView adminRedirect(HttpServletRequest request) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl("http://wxshop.example/shop-admin")
                .queryParam("corpid", WeixinConstants.corpid)
                .queryParam("device", "PC");

        request.getParameterMap().forEach((key, values) -> {
            if (!"corpid".equals(key) && !"device".equals(key)) {
                builder.queryParam(key, (Object[]) values);
            }
        });

        return new RedirectView(builder.build().encode().toUriString());
    }

    /**
     * Standalone entry point that prints a form-encoded sample token string and Hutool's
     * URL-encoding of a base address; no endpoint calls it.
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        String res = URLEncoder.encode("token=12312", StandardCharsets.UTF_8.name());
        System.out.println(res);
        String url = URLUtil.encode("http://wxshop.example/shop-api/api/shop/");
        System.out.println(url);
    }
}
