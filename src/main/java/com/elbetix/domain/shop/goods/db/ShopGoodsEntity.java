/*
 * Maps one shop_goods row, with an id generated by the database and BaseEntity typed on the class
 * itself; bean validation requires a non-blank name and a price, while category, status, cover
 * image, corp and belong type may be null.
 */
package com.elbetix.domain.shop.goods.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import java.math.BigDecimal;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("shop_goods")
public class ShopGoodsEntity extends BaseEntity<ShopGoodsEntity> {

    @TableId(type = IdType.AUTO)
    private Long goodsId;

    @NotBlank
    private String goodsName;

    private Long categoryId;

    @NotNull
    private BigDecimal price;

    private Integer status;

    private String coverImg;

    private String corpid;

    private Integer belongType;
}
