/*
 * Row of shop_category holding an auto-increment id and a display name. ShopCategoryDTO copies
 * these two values out for responses.
 */
package com.elbetix.domain.shop.category.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("shop_category")
public class ShopCategoryEntity extends BaseEntity<ShopCategoryEntity> {

    @TableId(type = IdType.AUTO)
    private Long categoryId;

    private String categoryName;
}
