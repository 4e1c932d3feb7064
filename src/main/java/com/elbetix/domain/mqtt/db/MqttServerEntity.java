/*
 * Active-record mapping of mqtt_server: the connection URL, username and password, and the topic
 * to publish on, with an auto-increment id.
 */
package com.elbetix.domain.mqtt.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.elbetix.common.core.base.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("mqtt_server")
public class MqttServerEntity extends BaseEntity<MqttServerEntity> {

    @TableId(type = IdType.AUTO)
    private Long mqttServerId;

    private String serverUrl;

    private String username;

    private String password;

    private String publishTopic;
}
