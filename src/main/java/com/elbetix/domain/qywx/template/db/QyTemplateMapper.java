/*
 * MyBatis-Plus mapper giving generic CRUD access to QyTemplateEntity rows, with no custom queries.
 */
package com.elbetix.domain.qywx.template.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface QyTemplateMapper extends BaseMapper<QyTemplateEntity> {
}
