/*
 * Row of shop: an auto-increment shopId, a display name, the owning corpid and a numeric mode that
 * ShopApplicationService filters on.
 */
package com.elbetix.domain.shop.shop.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("shop")
public class ShopEntity extends BaseEntity<ShopEntity> {

    @TableId(type = IdType.AUTO)
    private Long shopId;

    private String shopName;

    private String corpid;

    private Long mode;
}
