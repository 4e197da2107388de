/*
 * Holds the fixed entry names for a document's data and metadata files.
 */
package cn.synorix.liankong.document.context;

public class DataFileConstant {
    /**
     * 数据文件名
     */
    public static final String DATA_FILE_NAME = "data";
    /**
     * 元数据文件名
     */
    public static final String META_FILE_NAME = "lk-metadata";
}
