/*
 * MyBatis-Plus mapper for MQTT server rows; it declares no queries.
 */
package com.elbetix.domain.mqtt.db;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface MqttServerMapper extends BaseMapper<MqttServerEntity> {
}
