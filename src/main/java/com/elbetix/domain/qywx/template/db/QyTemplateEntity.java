/*
 * Active-record mapping of qy_template: per-app suite credentials, the latest suite ticket and
 * access token, and a callback token and key.
 */
package com.elbetix.domain.qywx.template.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("qy_template")
public class QyTemplateEntity extends BaseEntity<QyTemplateEntity> {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String appid;

    private String corpid;

    private String suiteId;

    private String secret;

    private String suiteTicket;

    private String suiteAccessToken;

    private String token;

    /**
     * The column is named explicitly because underscore conversion of the uppercase run AES would
     * not produce encoding_aes_key.
     */
    @TableField("encoding_aes_key")
    private String encodingAESKey;
}
