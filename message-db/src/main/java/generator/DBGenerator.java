/*
 * Runs the generator from a main method for the four message tables and places the output in the
 * package cn.synorix.liankong.db.message under the module root.
 */
package generator;

import com.baomidou.mybatisplus.generator.config.DataSourceConfig;
import com.baomidou.mybatisplus.generator.config.GlobalConfig;
import com.baomidou.mybatisplus.generator.config.PackageConfig;

import java.io.File;

public class DBGenerator extends BaseAutoGenerator {

	DBGenerator(){

	}

	public static void main(String[] args) {
		new DBGenerator().generator();
	}

	@Override
	public String path(String basePath) {
		// The classpath root, such as /work/message-db/target/classes, sits two levels below the
		// module, so two parent steps yield /work/message-db.
		String runPath = this.getClass().getResource("/").getPath();
		return new File(runPath).getParentFile().getParentFile().getAbsolutePath();
	}

	@Override
	public GlobalConfig globalConfig(GlobalConfig globalConfig) {
		// 作者
		globalConfig.setAuthor("devuser");
		return globalConfig;
	}

	@Override
	public DataSourceConfig dataSourceConfig(DataSourceConfig dataSourceConfig) {
		// Returning the config unchanged keeps the base class's connection settings.
		return dataSourceConfig;
	}

	@Override
	public PackageConfig packageConfig(PackageConfig packageConfig) {
		packageConfig.setModuleName("message");
		packageConfig.setParent("cn.synorix.liankong.db");
		return packageConfig;
	}

	@Override
	public String[] includeTables() {
		return new String[]{
				"t_message",
				"t_message_content",
				"t_message_group",
				"t_mail_config"
		};
	}
}
