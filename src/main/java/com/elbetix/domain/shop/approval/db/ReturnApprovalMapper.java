/*
 * Return-approval mapper whose one custom query adds each row's goods name and cover image from
 * shop_goods.
 */
package com.elbetix.domain.shop.approval.db;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface ReturnApprovalMapper extends BaseMapper<ReturnApprovalEntity> {

    /**
     * The LEFT JOIN keeps approvals whose goods row is missing, leaving goodsName and coverImg
     * null. The wrapper's WHERE and ORDER BY text is spliced in through ${ew.customSqlSegment},
     * and the Page argument applies paging.
     */
    @Select("SELECT a.*, g.goods_name, g.cover_img FROM return_approval a "
            + "LEFT JOIN shop_goods g ON g.goods_id = a.goods_id ${ew.customSqlSegment}")
    List<ReturnApprovalEntity> selectApprovalWithGoodsInfo(Page<ReturnApprovalEntity> page,
                                                           @Param(Constants.WRAPPER) Wrapper<ReturnApprovalEntity> queryWrapper);
}
