/*
 * Runs the base generator for the policy module: main builds an instance and calls generator(),
 * which calls back into these hooks to set the module root, author, package and table list, while
 * the data source defaults stay unchanged.
 */
package generator;

import com.baomidou.mybatisplus.generator.config.DataSourceConfig;
import com.baomidou.mybatisplus.generator.config.GlobalConfig;
import com.baomidou.mybatisplus.generator.config.PackageConfig;

import java.io.File;

public class DBGenerator extends BaseAutoGenerator {

    DBGenerator() {
        super();
    }

    public static void main(String[] args) {
        DBGenerator generator = new DBGenerator();
        generator.generator();
    }

    @Override
    public String path(String basePath) {

        // For a classpath root such as X/target/classes, two getParentFile() steps give X, so
        // output goes into the module holding the compiled classes instead of the working
        // directory.
        String runPath = this.getClass().getResource("/").getPath();
        return new File(runPath).getParentFile().getParentFile().getAbsolutePath();
    }

    @Override
    public GlobalConfig globalConfig(GlobalConfig globalConfig) {
        globalConfig.setAuthor("Sample Author");
        return globalConfig;
    }

    @Override
    public DataSourceConfig dataSourceConfig(DataSourceConfig dataSourceConfig) {
        return dataSourceConfig;
    }

    @Override
    public PackageConfig packageConfig(PackageConfig packageConfig) {
        packageConfig.setModuleName("policy");
        packageConfig.setParent("cn.synorix.liankong.db");

        return packageConfig;
    }

    @Override
    public String[] includeTables() {

        // Only the authorization table is generated, into package cn.synorix.liankong.db.policy.
        return new String[]{"authorization"};
    }
}
