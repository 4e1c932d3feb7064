/*
 * Active-record mapping of qy_auth_corp_info: an app's authorization by one corp, with the
 * permanent code, the authorizing user and a state.
 */
package com.elbetix.domain.qywx.authCorpInfo.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("qy_auth_corp_info")
public class QyAuthCorpInfoEntity extends BaseEntity<QyAuthCorpInfoEntity> {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Together with corpid, this identifies a row for the upsert.
     */
    private String appid;

    private String corpid;

    private String corpName;

    private String permanentCode;

    private String userid;

    private String openUserid;

    private String name;

    private String avatar;

    private String state;
}
