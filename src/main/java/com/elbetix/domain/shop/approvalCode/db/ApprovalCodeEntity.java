/*
 * Row of approval_code. It maps a corpid and an approval type to a code string and is keyed by an
 * auto-increment id that the database assigns on insert.
 */
package com.elbetix.domain.shop.approvalCode.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("approval_code")
public class ApprovalCodeEntity extends BaseEntity<ApprovalCodeEntity> {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String corpid;

    private Integer approvalType;

    private String code;
}
