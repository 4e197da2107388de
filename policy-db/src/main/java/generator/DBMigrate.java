package generator;

import org.flywaydb.core.Flyway;

/**
 * 迁移代码，可以跟据自己的所只的schema进行配置
 */
public class DBMigrate {

    private static final String[] schemas = new String[]{"v1", "pre", "pro_v1"};
    /**
     * The URL always points at the first schema, v1. The other entries are not used here.
     * -Ddb.url=jdbc:postgresql://127.0.0.1:5432/liankong-policy points it at another database.
     */
    private static final String url = System.getProperty("db.url", "jdbc:postgresql://203.0.113.10:5432/liankong-policy")
            + "?currentSchema=" + schemas[0];
    private static final String userName = "postgres";
    private static final String password = "<DB_PASSWORD>";

    public static void main(String[] args) {

        // Flyway records applied versions in the db_version table.
        Flyway flyway = Flyway.configure()
                .dataSource(url, userName, password)
                .table("db_version")
                .load();

        flyway.migrate();
    }
}
