/*
 * Order submission payload: the order header fields plus the lines to buy, which @NotEmpty
 * requires to be non-empty when bean validation runs.
 */
package com.elbetix.domain.shop.order.command;

import com.elbetix.domain.shop.order.db.ShopOrderEntity;
import com.elbetix.domain.shop.order.db.ShopOrderGoodsEntity;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SubmitOrderCommand extends ShopOrderEntity {

    @NotEmpty
    private List<ShopOrderGoodsEntity> goodsList;
}
