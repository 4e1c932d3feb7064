/*
 * Reads and upserts authorized-corp records keyed by appid and corpid.
 */
package com.elbetix.domain.qywx.authCorpInfo;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elbetix.domain.qywx.authCorpInfo.command.AddAuthCorpInfoCommand;
import com.elbetix.domain.qywx.authCorpInfo.db.QyAuthCorpInfoEntity;
import com.elbetix.domain.qywx.authCorpInfo.db.QyAuthCorpInfoMapper;

import java.util.Date;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AuthCorpInfoApplicationService {

    private final QyAuthCorpInfoMapper qyAuthCorpInfoMapper;

    public List<QyAuthCorpInfoEntity> getByAppid(String appid) {
        // May return several corps, or an empty list.
        return qyAuthCorpInfoMapper.selectList(new LambdaQueryWrapper<QyAuthCorpInfoEntity>()
                .eq(QyAuthCorpInfoEntity::getAppid, appid));
    }

    public void addAuthCorpInfo(AddAuthCorpInfoCommand command) {
        // selectOne throws if more than one row shares this appid and corpid.
        QyAuthCorpInfoEntity existing = qyAuthCorpInfoMapper.selectOne(new LambdaQueryWrapper<QyAuthCorpInfoEntity>()
                .eq(QyAuthCorpInfoEntity::getAppid, command.getAppid())
                .eq(QyAuthCorpInfoEntity::getCorpid, command.getCorpid()));
        // A new pair is inserted with fresh timestamps; an existing one is overwritten in place by
        // its id.
        if (existing == null) {
            command.initBaseEntity();
            command.insert();
        } else {
            command.setId(existing.getId());
            // Only updateTime is refreshed; createTime is left unset on the command.
            command.setUpdateTime(new Date());
            command.updateById();
        }
    }
}
