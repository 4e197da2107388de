/*
 * Drives the MyBatis-Plus code generator against a PostgreSQL schema, writing Lombok entity
 * classes and mapper XML files into a module directory. A subclass supplies the module root, the
 * table list and hooks that may adjust each config object. generator() builds a default
 * GlobalConfig, DataSourceConfig and PackageConfig, passes each through its hook, and wires them
 * with the output rules into one AutoGenerator. The hooks are called in the order path,
 * globalConfig, dataSourceConfig, packageConfig, includeTables, and only generator() starts a run.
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

    // -Ddb.url=jdbc:postgresql://127.0.0.1:5432/liankong-policy points the generator at another database.
    private final String url = System.getProperty("db.url", "jdbc:postgresql://203.0.113.10:5432/liankong-policy");
    /**
     * Connection defaults fed into the DataSourceConfig built in generator(); a subclass changes
     * them only by returning its own config from dataSourceConfig().
     */
    private final String driverName = "org.postgresql.Driver";
    private final String userName = "postgres";
    private final String password = "<DB_PASSWORD>";
    /**
     * Schema whose tables are read; it is set as the schema name on the data source.
     */
    private final String schema = "v1";

    /**
     * Created once per instance in the constructor and reused by generator(), so a second call
     * reconfigures the same generator.
     */
    private AutoGenerator autoGenerator = null;

    /**
     * Set in generator() before the mapper XML output rule is built; that rule reads it only when
     * files are written, so it must already hold the final module root.
     */
    private String projectPath;

    private String moduleName;

    public BaseAutoGenerator() {
        autoGenerator = new AutoGenerator();
    }

    /**
     * 获取module的根路径
     *
     * @param basePath
     * @return
     */
    public abstract String path(String basePath);

    /**
     * Hook that may adjust the defaults: returning null keeps the default config, returning
     * another object replaces it.
     */
    public abstract GlobalConfig globalConfig(GlobalConfig globalConfig);

    public abstract DataSourceConfig dataSourceConfig(DataSourceConfig dataSourceConfig);

    /**
     * Unlike the other hooks, its result is used without a null check, so it must return a
     * non-null config.
     */
    public abstract PackageConfig packageConfig(PackageConfig packageConfig);

    /**
     * 需要生成实体的表，对应着字段的javaBean
     * 如果想对某一个表
     * return new String[]{"user"};
     * 或者想为user 和addres表都生成则
     * return new String[]{"user" ,"addres"};
     * 如果想为以一个名字开头的所有表生成
     * return new String[]{"user" , "t_addres_"};
     * 就可以为t_addres_开头的所有表生成
     *
     * @return
     */
    public abstract String[] includeTables();

    public void generator() {

        GlobalConfig gc = new GlobalConfig();
        // Starts from the working directory; a non-empty result from path() replaces it, while
        // null or empty keeps the working directory.
        projectPath = System.getProperty("user.dir");
        String userPath = path(projectPath);
        if (!StringUtils.isEmpty(userPath)) {
            projectPath = userPath;
        }

        gc.setOutputDir(projectPath + "/src/main/java");
        //用于配置是否覆盖已存在的文件
        gc.setFileOverride(false);
        //用于配置是否需要开启AcitveRecord模式
        //激活ActiveRecord模型，使实体类上拥有CRUD方法
        gc.setActiveRecord(false);
        //用于配置生成的结果集映射
        gc.setBaseResultMap(true);
        //用于在xml中生成表的columnList
        gc.setBaseColumnList(true);
        //用于配置生成代码后是否打开资源管理器
        gc.setOpen(false);
        // %s becomes the camel-case name of the table, so table authorization yields
        // AuthorizationEntity.
        gc.setEntityName("%sEntity");

        GlobalConfig customGc = globalConfig(gc);
        if (customGc != null) {
            gc = customGc;
        }

        autoGenerator.setGlobalConfig(gc);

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
        if (customDsc != null) {
            dsc = customDsc;
        }
        autoGenerator.setDataSource(dsc);

        PackageConfig pc = new PackageConfig();
        pc = packageConfig(pc);
        moduleName = pc.getModuleName();

        autoGenerator.setPackageInfo(pc);

        // 配置自定义输出模板
        InjectionConfig cfg = new InjectionConfig() {
            @Override
            public void initMap() {
            }
        };
        List<FileOutConfig> focList = new ArrayList<>();
        // Mapper XML goes to resources/mybatis instead of beside the Java code; with the naming
        // above, table authorization gives
        // <root>/src/main/resources/mybatis/AuthorizationEntityMapper.xml.
        focList.add(new FileOutConfig("/templates/mapper.xml.ftl") {
            @Override
            public String outputFile(TableInfo tableInfo) {

                return projectPath + "/src/main/resources/mybatis/"
                        + tableInfo.getEntityName() + "Mapper" + ".xml";
            }
        });
        cfg.setFileOutConfigList(focList);
        autoGenerator.setCfg(cfg);

        // 不生成controller、service、serviceImpl和默认xml
        autoGenerator.setTemplate(new TemplateConfig().setController(null).setService(null).setServiceImpl(null).setXml(null));

        /*配置策略*/
        StrategyConfig strategy = new StrategyConfig();
        //驼峰命名方式
        strategy.setNaming(NamingStrategy.underline_to_camel);
        strategy.setColumnNaming(NamingStrategy.underline_to_camel);

        //用于配置是否启用转换到Lombok的支持
        strategy.setEntityLombokModel(true);

        // 是否为链式模型
        strategy.setChainModel(true);

        String[] tablesNames = includeTables();
        // With no tables the method returns before execute(), so nothing is generated even though
        // the configs are already set.
        if (tablesNames == null || tablesNames.length <= 0) {
            return;
        }

        strategy.setInclude(tablesNames);

        //使用kebab-case风格映射请求路径
        strategy.setControllerMappingHyphenStyle(true);
        autoGenerator.setStrategy(strategy);
        // Freemarker is needed because the custom XML template is an .ftl file; execute() then
        // reads the tables and writes the files.
        autoGenerator.setTemplateEngine(new FreemarkerTemplateEngine());
        autoGenerator.execute();
    }
}
