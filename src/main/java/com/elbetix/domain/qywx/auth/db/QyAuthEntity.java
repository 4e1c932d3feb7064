/*
 * Active-record mapping of qy_auth: suite id, info type, timestamp, suite ticket and auth code as
 * received.
 */
package com.elbetix.domain.qywx.auth.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("qy_auth")
public class QyAuthEntity extends BaseEntity<QyAuthEntity> {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String suiteId;

    private String infoType;

    /**
     * Held as a string, not a date, so it is stored as given.
     */
    private String timeStamp;

    private String suiteTicket;

    private String authCode;
}
