/*
 * Holds a read-only map from each FileStoreType to its configuration class, filled once in the
 * static block, and looks up in both directions: type to class name for the import selector, and
 * class name back to type. Either lookup fails with IllegalStateException on an unknown input.
 */
package cn.synorix.liankong.document.filestore.starter;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.springframework.util.Assert;

public class FileStoreConfigurations {
    private static final Map<FileStoreType, Class<?>> MAPPINGS;

    private FileStoreConfigurations() {
    }

    public static String getConfigurationClass(FileStoreType storeType) {
        Class<?> configurationClass = MAPPINGS.get(storeType);
        Assert.state(configurationClass != null, "Unknown file store type " + storeType);
        return configurationClass.getName();
    }

    public static FileStoreType getType(String configurationClassName) {
        for (Map.Entry<FileStoreType, Class<?>> entry : MAPPINGS.entrySet()) {
            if (entry.getValue().getName().equals(configurationClassName)) {
                return entry.getKey();
            }
        }
        throw new IllegalStateException("Unknown configuration class " + configurationClassName);
    }

    static {
        Map<FileStoreType, Class<?>> mappings = new EnumMap<>(FileStoreType.class);
        mappings.put(FileStoreType.Disk, DiskFileStoreConfiguration.class);
        MAPPINGS = Collections.unmodifiableMap(mappings);
    }
}
