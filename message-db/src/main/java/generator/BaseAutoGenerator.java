/*
 * Builds and runs a MyBatis-Plus code generator that reads tables from a PostgreSQL schema and
 * writes Lombok entity classes, mapper interfaces and mapper XML files. Subclasses supply the
 * output root, package layout, table list and optional tweaks through the abstract hooks.
 * generator() calls each hook once, in a fixed order, while it assembles the global, data source,
 * package, injection, template and strategy settings. The resolved module root is kept in a field
 * so the XML output callback can read it later, during execute().
 */
package generator;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.generator.AutoGenerator;
import com.baomidou.mybatisplus.generator.InjectionConfig;
import com.baomidou.mybatisplus.generator.config.DataSourceConfig;
import com.baomidou.mybatisplus.generator.config.FileOutConfig;
import com.baomidou.mybatisplus.generator.config.GlobalConfig;
import com.baomidou.mybatisplus.generator.config.PackageConfig;
import com.baomidou.mybatisplus.generator.config.StrategyConfig;
import com.baomidou.mybatisplus.generator.config.TemplateConfig;
import com.baomidou.mybatisplus.generator.config.po.TableInfo;
import com.baomidou.mybatisplus.generator.config.rules.NamingStrategy;
import com.baomidou.mybatisplus.generator.engine.FreemarkerTemplateEngine;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public abstract class BaseAutoGenerator {
	/**
	 * -Ddb.url=jdbc:postgresql://127.0.0.1:5432/liankong-message points the generator at another database.
	 */
	private final String url = System.getProperty("db.url", "jdbc:postgresql://192.168.1.75:5432/liankong-message");
	private final String driverName = "org.postgresql.Driver";
	private final String userName = "postgres";
	private final String password = "<DB_PASSWORD>";
	private final String schema = "v1";

	private AutoGenerator autoGenerator = null;

	/**
	 * Set in generator() and read later by the mapper XML output callback, so it must hold the
	 * resolved module root before execute() runs.
	 */
	private String projectPath;
	private String moduleName;

	public BaseAutoGenerator() {
		autoGenerator = new AutoGenerator();
	}


	/**
	 * 自定义文件输出位置,默认在当前模块下
	 */
	public abstract String path(String basePath);

	/**
	 * 全局配置
	 */
	public abstract GlobalConfig globalConfig(GlobalConfig globalConfig);

	/**
	 * 驱动配置
	 */
	public abstract DataSourceConfig dataSourceConfig(DataSourceConfig dataSourceConfig);


	/**
	 * 包配置
	 *
	 * @param packageConfig package 配置
	 */
	public abstract PackageConfig packageConfig(PackageConfig packageConfig);

	/**
	 * 需要生成的表
	 */
	public abstract String[] includeTables();

	/**
	 * 自动生成代码
	 */
	public void generator() {
		// 全局配置
		GlobalConfig gc = new GlobalConfig();
		// 文件输出位置
		projectPath = System.getProperty("user.dir");
		// A null or empty result from the hook keeps the working directory as the module root.
		String userPath = path(projectPath);
		if (!StringUtils.isEmpty(userPath)) {
			projectPath = userPath;
		}

		// For a root of /work/message-db, Java sources go to /work/message-db/src/main/java, and
		// existing files are left untouched rather than overwritten.
		gc.setOutputDir(projectPath + "/src/main/java");
		gc.setFileOverride(false);
		gc.setActiveRecord(false);
		gc.setBaseResultMap(true);
		gc.setBaseColumnList(true);
		gc.setOpen(false);
		// The table's class name replaces %s, so t_message becomes TMessageEntity.
		gc.setEntityName("%sEntity");

		// The hook may edit the defaults in place and return them, or return null to keep them.
		GlobalConfig customGc = globalConfig(gc);
		if (customGc != null){
			gc = customGc;
		}

		autoGenerator.setGlobalConfig(gc);

		// 自定义模板
		TemplateConfig templateConfig = new TemplateConfig();
		templateConfig.setEntity("templates/entity.java");
		autoGenerator.setTemplate(templateConfig);


		DataSourceConfig dsc = new DataSourceConfig();
		dsc.setDbType(DbType.POSTGRE_SQL);
		dsc.setSchemaName(schema);
		dsc.setUrl(url);
		dsc.setDriverName(driverName);
		dsc.setUsername(userName);
		dsc.setPassword(password);

		DataSourceConfig customDsc = dataSourceConfig(dsc);
		if(customDsc != null){
			dsc = customDsc;
		}

		autoGenerator.setDataSource(dsc);
		// 包配置
		PackageConfig pc = new PackageConfig();
		pc = packageConfig(pc);
		moduleName = pc.getModuleName();
		autoGenerator.setPackageInfo(pc);

		// 自定义配置
		InjectionConfig cfg = new InjectionConfig() {
			@Override
			public void initMap() {
				// to do nothing
			}
		};

		// 自定义输出配置
		List<FileOutConfig> focList = new ArrayList<>();
		focList.add(new FileOutConfig("/templates/mapper.xml.ftl") {
			@Override
			public String outputFile(TableInfo tableInfo) {
				// 自定义输出文件名称
				return projectPath + "/src/main/resources/mybatis/" + tableInfo.getEntityName() + "Mapper" + ".xml";
			}
		});
		cfg.setFileOutConfigList(focList);
		autoGenerator.setCfg(cfg);


		// 配置模板 (keeps the custom entity template set above)
		autoGenerator.setTemplate(templateConfig
				.setController(null)
				.setService(null)
				.setServiceImpl(null)
				.setXml(null)
		);

		// 策略配置
		StrategyConfig strategy = new StrategyConfig();
		strategy.setNaming(NamingStrategy.underline_to_camel);
		strategy.setColumnNaming(NamingStrategy.underline_to_camel);
		strategy.setEntityLombokModel(true);
		strategy.setChainModel(true);

		String[] tablesNames = includeTables();
		// With no tables listed the method returns before execute(), so nothing is generated.
		if (tablesNames == null || tablesNames.length <= 0){
			return;
		}
		strategy.setInclude(tablesNames);
		strategy.setControllerMappingHyphenStyle(true);

		autoGenerator.setStrategy(strategy);
		//设置模板引擎
		autoGenerator.setTemplateEngine(new FreemarkerTemplateEngine());
		// Connects with the data source settings, reads the listed tables from the schema and
		// writes the files.
		autoGenerator.execute();
	}
}
