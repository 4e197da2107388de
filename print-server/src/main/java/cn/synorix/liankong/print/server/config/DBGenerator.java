/*
 * Configures code generation for the print-server module: output under the module root, package
 * cn.synorix.liankong.print.server, and only the approve table. Run it through main.
 */
package cn.synorix.liankong.print.server.config;

import com.baomidou.mybatisplus.generator.config.DataSourceConfig;
import com.baomidou.mybatisplus.generator.config.GlobalConfig;
import com.baomidou.mybatisplus.generator.config.PackageConfig;

import java.io.File;

/**
 * 本模块的代码生成配置
 *
 */
public class DBGenerator extends BaseAutoGenerator {

    DBGenerator(){}

    public static void main(String[] args) {
        new DBGenerator().generator();
    }

    @Override
    public String path(String basePath) {
        // Climbs two levels above the classpath root, so /x/print-server/target/classes/ gives
        // /x/print-server. This works only when running from a build output directory of that
        // depth.
        String runPath = getClass().getResource("/").getPath();
        return new File(runPath).getParentFile().getParentFile().getAbsolutePath();
    }

    @Override
    public GlobalConfig globalConfig(GlobalConfig globalConfig) {
        globalConfig.setAuthor("Example ORM Tools");
        return globalConfig;
    }

    @Override
    public DataSourceConfig dataSourceConfig(DataSourceConfig dataSourceConfig) {
        // Returned unchanged, so the base class's connection settings apply.
        return dataSourceConfig;
    }

    @Override
    public PackageConfig packageConfig(PackageConfig packageConfig) {
        // Combined with the parent, the generated classes land in
        // cn.synorix.liankong.print.server.
        packageConfig.setModuleName("server");
        packageConfig.setParent("cn.synorix.liankong.print");
        return packageConfig;
    }

    @Override
    public String[] includeTables() {
        return new String[] {
                "approve",

        };
    }
}
