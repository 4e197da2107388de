/*
 * Turns the file store on only when document.file-store.enabled is true, binds
 * FileStoreProperties, and imports store configurations through the nested selector. The selector
 * asks FileStoreConfigurations for the class of every FileStoreType constant, so all of them are
 * imported; the disk one is further gated by FileStoreCondition.
 */
package cn.synorix.liankong.document.filestore.starter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportSelector;
import org.springframework.core.type.AnnotationMetadata;

@Configuration
@ConditionalOnProperty(prefix = "document.file-store", name = "enabled", havingValue = "true")
@EnableConfigurationProperties(FileStoreProperties.class)
@Import({FileStoreAutoConfiguration.FileStoreConfigurationImportSelector.class})
public class FileStoreAutoConfiguration {

    static class FileStoreConfigurationImportSelector implements ImportSelector {
        public FileStoreConfigurationImportSelector() {
        }

        public String[] selectImports(AnnotationMetadata importingClassMetadata) {
            FileStoreType[] types = FileStoreType.values();
            String[] imports = new String[types.length];

            // One import per enum constant in declaration order; a constant without a mapping
            // fails here with IllegalStateException.
            for(int i = 0; i < types.length; ++i) {
                imports[i] = FileStoreConfigurations.getConfigurationClass(types[i]);
            }

            return imports;
        }
    }
}
