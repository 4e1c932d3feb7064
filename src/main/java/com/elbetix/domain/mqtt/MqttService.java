/*
 * Publishes one text payload to the topic stored for an MQTT server row. Each call loads the row,
 * builds a new Paho client with a random client id and in-memory persistence, publishes once and
 * tears the client down, so no connection is shared between calls.
 */
package com.elbetix.domain.mqtt;

import com.elbetix.domain.mqtt.db.MqttServerEntity;
import com.elbetix.domain.mqtt.db.MqttServerMapper;

import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class MqttService {

    private final MqttServerMapper mqttServerMapper;

    public void publish(String data, Long mqttServerId) throws MqttException {
        MqttServerEntity server = mqttServerMapper.selectById(mqttServerId);
        MqttConnectOptions options = new MqttConnectOptions();
        // Credentials are sent only when a non-blank username is stored; otherwise the connect is
        // anonymous.
        if (StringUtils.isNotBlank(server.getUsername())) {
            options.setUserName(server.getUsername());
            options.setPassword(server.getPassword().toCharArray());
        }
        MqttClient client = new MqttClient(server.getServerUrl(), MqttClient.generateClientId(), new MemoryPersistence());
        try {
            client.connect(options);
            // The payload is UTF-8 encoded and sent at QoS 1 with the retained flag off.
            client.publish(server.getPublishTopic(), data.getBytes(StandardCharsets.UTF_8), 1, false);
        } finally {
            // Disconnect only if the connect succeeded, but close in every case so a failed
            // connect or publish still releases the client.
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        }
    }
}
