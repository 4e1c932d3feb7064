/*
 * Base for integration tests that drive the HTTP API through MockMvc against a local MariaDB test
 * schema, with the qywx and payment base URLs pointed at a local port. Each test starts from empty
 * tables, subclasses load fixtures with sql, and helpers read single values, capture an MQTT
 * message published during a request, or extract the message of an exception that escapes a
 * request.
 */
package com.elbetix.api;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/shop_test?createDatabaseIfNotExist=true",
        "qywx.base-url=http://127.0.0.1:18090",
        "payment.url=http://127.0.0.1:18090"})
@AutoConfigureMockMvc
public abstract class ApiTest {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @BeforeEach
    void cleanTables() {
        // Deletes the rows of every table in the schema while keeping the tables themselves.
        jdbc.queryForList("SHOW TABLES", String.class).forEach(table -> jdbc.execute("DELETE FROM " + table));
    }

    // Three shops, three goods, two MQTT servers with the second at port 1, one mainboard, four
    // cabinets of types 0, 1, 2 and 0, and six cells whose goods and stock the tests count on,
    // such as cell 5 held by user 42 and cell 6 in the shop of corp c2.
    protected void cabinetsWithGoods() {
        sql("INSERT INTO shop (shop_id, shop_name, corpid, mode) VALUES (1, 'A', 'YOUR_CORPID', 4), (2, 'B', 'YOUR_CORPID', 2), (3, 'C', 'c2', 4)",
                "INSERT INTO shop_goods (goods_id, goods_name, price, status, corpid, belong_type, category_id) VALUES "
                        + "(1, 'cola', 3.50, 1, 'YOUR_CORPID', 0, 7), (2, 'soda', 3.00, 1, 'YOUR_CORPID', 0, 8), (3, 'tea', 1, 1, 'c2', 0, 7)",
                "INSERT INTO mqtt_server (mqtt_server_id, server_url, publish_topic) VALUES (1, 'tcp://127.0.0.1:1883', 'test/cabinet'), (2, 'tcp://127.0.0.1:1', 'x')",
                "INSERT INTO cabinet_mainboard (mainboard_id, cabinet_id, lock_control_no) VALUES (1, 1, 10)",
                "INSERT INTO smart_cabinet (cabinet_id, cabinet_name, shop_id, cabinet_type, mqtt_server_id) VALUES "
                        + "(1, 'north', 1, 0, 1), (2, 'south', 1, 1, 1), (3, 'rent', 1, 2, 2), (4, 'far', 3, 0, 1)",
                "INSERT INTO cabinet_cell (cell_id, cabinet_id, mainboard_id, cell_no, pin_no, goods_id, stock, ab98_user_id) VALUES (1, 1, 1, 1, 3, 1, 5, NULL), "
                        + "(2, 2, 1, 1, 4, 1, 2, NULL), (3, 2, 1, 2, 5, 2, 7, NULL), (4, 3, 1, 1, 6, NULL, 0, NULL), (5, 3, 1, 2, 7, NULL, 0, 42), (6, 4, 1, 1, 8, 3, 1, NULL)");
    }

    // Subscribes before performing the request so the publish cannot be missed, then waits up to
    // five seconds and returns null if nothing arrives.
    protected String publishedBy(RequestBuilder request) throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        MqttClient subscriber = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        subscriber.connect();
        subscriber.subscribe("test/cabinet", (topic, message) -> received.add(new String(message.getPayload())));
        mvc.perform(request);
        String command = received.poll(5, TimeUnit.SECONDS);
        subscriber.disconnect();
        subscriber.close();
        return command;
    }

    protected void sql(String... statements) {
        jdbc.batchUpdate(statements);
    }

    protected Object value(String query) {
        return jdbc.queryForObject(query, Object.class);
    }

    // Passes only when perform throws; the cause of that exception carries the service's message.
    protected String errorOf(RequestBuilder request) {
        return assertThrows(Exception.class, () -> mvc.perform(request)).getCause().getMessage();
    }
}
