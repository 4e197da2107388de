/*
 * Applies Flyway migrations to the print database, connecting with currentSchema set to v1.
 * Applied versions are recorded in a table named db_version instead of Flyway's default history
 * table.
 */
package cn.synorix.liankong.print.server.config;

import org.flywaydb.core.Flyway;

public class DBMigrate {
    private static final String[] schemas = new String[]{"v1", "pre", "pro_v1"};
    /**
     * The db.url property can replace the base URL; the currentSchema query is appended to it, so
     * that URL must not carry a query of its own.
     */
    private static final String url = System.getProperty("db.url", "jdbc:postgresql://203.0.113.10:5432/liankong-print") + "?currentSchema="+schemas[0];
    private static final String userName = "postgres";
    private static final String password = "<DB_PASSWORD>";

    public static void main(String[] args) {
        Flyway flyway = Flyway.configure().dataSource(url, userName, password).table("db_version").load();
        flyway.migrate();
    }
}
