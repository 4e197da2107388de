/*
 * Binds settings under document.file-store: the store type and a nested Disk group holding the
 * base directory and the ofdPath directory. The Disk object is created eagerly and has no setter,
 * so binding fills its fields in place and getDisk never returns null.
 */
package cn.synorix.liankong.document.filestore.starter;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "document.file-store")
public class FileStoreProperties {
    private FileStoreType type;
    private final Disk disk = new Disk();

    public FileStoreProperties() {
    }

    public void setType(FileStoreType type) {
        this.type = type;
    }

    public FileStoreType getType() {
        return this.type;
    }

    public Disk getDisk() {
        return this.disk;
    }

    public static class Disk {

        String baseDir;

        String ofdPath; //ofd文件存放目录

        public Disk() {
        }

        public String getOfdPath() {
            return ofdPath;
        }

        public void setOfdPath(String ofdPath) {
            this.ofdPath = ofdPath;
        }

        public String getBaseDir() {
            return baseDir;
        }

        public void setBaseDir(String baseDir) {
            this.baseDir = baseDir;
        }
    }
}
