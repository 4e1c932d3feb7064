package com.elbetix.api;

import static org.junit.jupiter.api.Assertions.assertThrows;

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
        jdbc.queryForList("SHOW TABLES", String.class).forEach(table -> jdbc.execute("DELETE FROM " + table));
    }

    protected void sql(String... statements) {
        jdbc.batchUpdate(statements);
    }

    protected Object value(String query) {
        return jdbc.queryForObject(query, Object.class);
    }

    protected String errorOf(RequestBuilder request) {
        return assertThrows(Exception.class, () -> mvc.perform(request)).getCause().getMessage();
    }
}
