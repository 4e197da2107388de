package cn.synorix.liankong.document.config;

import com.baomidou.dynamic.datasource.spring.boot.autoconfigure.DataSourceProperty;
import com.baomidou.dynamic.datasource.spring.boot.autoconfigure.DynamicDataSourceProperties;

import org.flywaydb.core.Flyway;
import org.springframework.context.annotation.Configuration;

/**
 * Brings the OFD database (data source db2) to its schema with Flyway, scripts in
 * classpath:db/ofd. Boot's own Flyway migrates the document database.
 */
@Configuration
public class OfdDatabaseConfig {

    public OfdDatabaseConfig(DynamicDataSourceProperties dataSourceProperties) {
        DataSourceProperty db2 = dataSourceProperties.getDatasource().get("db2");
        Flyway.configure()
                .dataSource(db2.getUrl(), db2.getUsername(), db2.getPassword())
                .schemas("v1")
                .table("db_version")
                .locations("classpath:db/ofd")
                .load()
                .migrate();
    }
}
