package generator;

import org.flywaydb.core.Flyway;

public class DBMigrate {
	private static final String[] schemas = new String[]{
			"v1",
			"pre",
			"pro_v1"
	};

	/**
	 * Only the first schema is migrated; the other entries are never used.
	 * -Ddb.url=jdbc:postgresql://127.0.0.1:5432/liankong-message points it at another database.
	 */
	private static final String url = System.getProperty("db.url", "jdbc:postgresql://192.168.1.75:5432/liankong-message")
			+ "?currentSchema=" + schemas[0];
	private static final String userName = "postgres";
	private static final String password = "<DB_PASSWORD>";

	public static void main(String[] args) {
		// Applied versions are recorded in the db_version table.
		Flyway flyway = Flyway.configure().dataSource(url, userName, password)
				.table("db_version")
				.load();
		flyway.migrate();
	}
}
