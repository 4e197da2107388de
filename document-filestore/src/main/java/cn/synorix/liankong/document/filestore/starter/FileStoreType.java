/*
 * Selectable store backends; each constant needs a mapping in FileStoreConfigurations.
 */
package cn.synorix.liankong.document.filestore.starter;

public enum FileStoreType {
    /**
     * 文件存储类型
     */
    Disk,
}
