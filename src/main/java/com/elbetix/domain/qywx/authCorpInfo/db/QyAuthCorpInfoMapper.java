/*
 * MyBatis-Plus mapper for authorized-corp rows; it declares no queries.
 */
package com.elbetix.domain.qywx.authCorpInfo.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface QyAuthCorpInfoMapper extends BaseMapper<QyAuthCorpInfoEntity> {
}
