/*
 * Paging base: pageNum and pageSize default to 1 and 10, and toPage wraps them in a MyBatis-Plus
 * Page.
 */
package com.elbetix.common.core.page;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import lombok.Data;

@Data
public abstract class AbstractPageQuery<T> {

    private Integer pageNum = 1;

    private Integer pageSize = 10;

    public Page<T> toPage() {
        return new Page<>(pageNum, pageSize);
    }
}
