/*
 * Runs the Flyway migration against a local PostgreSQL database, checks the recorded schema
 * version, then runs the code generator into a temporary directory and checks two of the files it
 * writes. The test needs that database to be reachable as the postgres user.
 */
package generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DBMigrate and DBGenerator against the local liankong-policy database, chosen by -Ddb.url.
 */
class DBToolsTest {

    private static final String DB_URL = "jdbc:postgresql://127.0.0.1:5432/liankong-policy";

    @Test
    void migrateThenGenerateFromTheLocalDatabase(@TempDir Path moduleRoot) throws Exception {
        // DBMigrate reads db.url only once, when the class is initialized, so the property has to
        // be set before its first use or the migration runs against the default URL.
        System.setProperty("db.url", DB_URL);

        DBMigrate.main(new String[0]);
        try (Connection connection = DriverManager.getConnection(DB_URL, "postgres", "");
             ResultSet rs = connection.createStatement().executeQuery(
                     "select max(version) from v1.db_version where success")) {
            rs.next();
            // Only rows marked successful count, and the highest applied version must be 1.
            assertEquals("1", rs.getString(1));
        }

        // Same settings as main(), written under a scratch module root instead of policy-db.
        new DBGenerator() {
            @Override
            public String path(String basePath) {
                // Returning the temp directory makes the generator write its sources and mapper
                // XML there.
                return moduleRoot.toString();
            }
        }.generator();
        Path entity = moduleRoot.resolve("src/main/java/cn/synorix/liankong/db/policy/entity/AuthorizationEntity.java");
        String source = new String(Files.readAllBytes(entity), StandardCharsets.UTF_8);
        // The createDate column must come out as a LocalDateTime field.
        assertTrue(source.contains("private LocalDateTime createDate;"), source);
        assertTrue(Files.exists(moduleRoot.resolve("src/main/resources/mybatis/AuthorizationEntityMapper.xml")));
    }
}
