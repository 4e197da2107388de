/*
 * Template for MyBatis-Plus code generation against the PostgreSQL v1 schema. generator() builds
 * the global, data source, package, custom output and strategy configs in that order, letting a
 * subclass hook adjust or replace each one. It then runs the Freemarker engine for the tables
 * includeTables returns. Java files go under projectPath/src/main/java and mapper XML under
 * src/main/resources/mybatis.
 */
package cn.synorix.liankong.print.server.config;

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

abstract public class BaseAutoGenerator {
    /**
     * Created once in the constructor and configured afresh by each generator() call.
     */
    private AutoGenerator autoGenerator = null;
    /**
     * The db.url system property, when set, replaces the built-in URL.
     */
    private final String url = System.getProperty("db.url", "jdbc:postgresql://203.0.113.10:5432/liankong-print");
    private final String driverName = "org.postgresql.Driver";
    private final String userName = "postgres";
    private final String password = "<DB_PASSWORD>";
    private final String schema = "v1";
    /**
     * Set by generator() before execute. The anonymous FileOutConfig reads this field when it
     * names each XML file, so it must already hold the final path.
     */
    private String projectPath;
    private String moduleName;

    public BaseAutoGenerator() {
        autoGenerator = new AutoGenerator();
    }

    /**
     * Returns the output root. Null or empty keeps user.dir.
     */
    abstract public String path(String basePath);

    /**
     * May edit and return the config it is given, or return null to keep the one built from the
     * defaults.
     */
    abstract public GlobalConfig globalConfig(GlobalConfig globalConfig);

    abstract public DataSourceConfig dataSourceConfig(DataSourceConfig dataSourceConfig);

    /**
     * Unlike the other hooks, the result is used without a null check, so it must return a config.
     */
    abstract public PackageConfig packageConfig(PackageConfig packageConfig);

    /**
     * Null or empty skips generation entirely.
     */
    abstract public String[] includeTables();

    public void generator(){
        GlobalConfig gc = new GlobalConfig();
        // 项目路径
        projectPath = System.getProperty("user.dir");
        String userPath = path(projectPath);
        if(!StringUtils.isEmpty(userPath)){
            this.projectPath = userPath;
        }
        gc.setOutputDir(projectPath + "/src/main/java");
        // Existing files are left in place rather than overwritten.
        gc.setFileOverride(false);
        gc.setActiveRecord(false);// 不需要ActiveRecord特性的请改为false
        gc.setBaseResultMap(true);  // XML ResultMap
        gc.setBaseColumnList(true);  // XML ColumnList
        gc.setOpen(false);
        // %s takes the entity name, so with camel naming the table approve yields ApproveEntity.
        gc.setEntityName("%sEntity");
        GlobalConfig _gc = globalConfig(gc);
        if(_gc != null)
            gc = _gc;
        autoGenerator.setGlobalConfig(gc);
        TemplateConfig templateConfig=new TemplateConfig();
        templateConfig.setEntity("templates/entity.java");
        autoGenerator.setTemplate(templateConfig);
        DataSourceConfig dsc=new DataSourceConfig();
        dsc.setDbType(DbType.POSTGRE_SQL);
        dsc.setSchemaName(this.schema);
        dsc.setUrl(this.url);
        dsc.setDriverName(this.driverName);
        dsc.setUsername(this.userName);
        dsc.setPassword(this.password);
        DataSourceConfig _dsc = dataSourceConfig(dsc);
        if(_dsc != null)
            dsc = _dsc;
        autoGenerator.setDataSource(dsc);

        PackageConfig pc=new PackageConfig();
        pc = packageConfig(pc);
        this.moduleName = pc.getModuleName();
        autoGenerator.setPackageInfo(pc);

        // 自定义配置
        InjectionConfig cfg = new InjectionConfig() {
            @Override
            public void initMap() {
            }
        };
        List<FileOutConfig> focList = new ArrayList<>();
        // The XML file is named from the entity, e.g. ApproveEntityMapper.xml for approve.
        focList.add(new FileOutConfig("/templates/mapper.xml.ftl") {
            @Override
            public String outputFile(TableInfo tableInfo) {
                // 自定义输出文件名称
                return projectPath + "/src/main/resources/mybatis/" + tableInfo.getEntityName() + "Mapper" + ".xml";
            }
        });
        cfg.setFileOutConfigList(focList);
        autoGenerator.setCfg(cfg);

        // Null templates stop the generator from producing controllers, services and its default
        // mapper XML; the custom XML above is produced instead.
        autoGenerator.setTemplate(new TemplateConfig().setController(null).setService(null).setServiceImpl(null).setXml(null));

        // 策略配置
        StrategyConfig strategy = new StrategyConfig();
        // Snake-case table and column names become camel case in classes and fields.
        strategy.setNaming(NamingStrategy.underline_to_camel);
        strategy.setColumnNaming(NamingStrategy.underline_to_camel);
        strategy.setEntityLombokModel(true);
        strategy.setChainModel(true);
        String[] tablesNames = includeTables();
        // Strategy, engine and execution are set up only when at least one table is named.
        if(tablesNames != null && tablesNames.length > 0){
            strategy.setInclude(tablesNames);
            strategy.setControllerMappingHyphenStyle(true);
            autoGenerator.setStrategy(strategy);
            autoGenerator.setTemplateEngine(new FreemarkerTemplateEngine());
            autoGenerator.execute();
        }
    }
}
