/*
 * Spring configuration, active only when FileStoreCondition matches, that exposes the disk-backed
 * FileStore bean. The bound properties supply the base directory, which DiskFileStore creates if
 * missing; a base directory naming an existing non-directory makes bean creation fail with a
 * RuntimeException.
 */
package cn.synorix.liankong.document.filestore.starter;

import cn.synorix.liankong.document.filestore.FileStore;
import cn.synorix.liankong.document.filestore.disk.DiskFileStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(FileStoreCondition.class)
public class DiskFileStoreConfiguration {
    private static final Logger logger = LoggerFactory.getLogger(DiskFileStoreConfiguration.class);
    private final FileStoreProperties fileStoreProperties;

    DiskFileStoreConfiguration(FileStoreProperties fileStoreProperties) {
        this.fileStoreProperties = fileStoreProperties;
    }

    @Bean
    public FileStore fileStore() {
        logger.info("create disk file store provider");
        FileStoreProperties.Disk disk = fileStoreProperties.getDisk();
        return new DiskFileStore(disk.getBaseDir());
    }
}
