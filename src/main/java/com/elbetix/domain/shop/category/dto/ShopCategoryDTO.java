/*
 * A flat category view built from a category entity.
 */
package com.elbetix.domain.shop.category.dto;

import com.elbetix.domain.shop.category.db.ShopCategoryEntity;

import lombok.Data;

@Data
public class ShopCategoryDTO {

    private Long categoryId;

    private String categoryName;

    /**
     * Copies the id and name; a null entity throws NullPointerException.
     */
    public ShopCategoryDTO(ShopCategoryEntity entity) {
        this.categoryId = entity.getCategoryId();
        this.categoryName = entity.getCategoryName();
    }
}
