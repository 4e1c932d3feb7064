/*
 * Base for MyBatis-Plus active-record entities: subclasses gain insert and update from Model, plus
 * creation time, update time and a logical-delete flag.
 */
package com.elbetix.common.core.base;

import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.extension.activerecord.Model;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class BaseEntity<T extends Model<?>> extends Model<T> {

    private Date createTime;

    private Date updateTime;

    @TableLogic
    private Boolean deleted;

    /**
     * Call before insert. Both times share one Date instance, so a new row starts with equal
     * timestamps and deleted false.
     */
    public void initBaseEntity() {
        createTime = new Date();
        updateTime = createTime;
        deleted = false;
    }
}
