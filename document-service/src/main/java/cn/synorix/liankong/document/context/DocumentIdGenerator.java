/*
 * Supplies new document ids from UUIDUtils and the fixed parent id used for top-level documents.
 */
package cn.synorix.liankong.document.context;

import cn.synorix.liankong.utils.UUIDUtils;

/**
 * 文档id生成器
 */
public abstract class DocumentIdGenerator {
    /**
     * 根目录文档id
     */
    public static final String INIT_PARENT_ID = "ROOT";

    public static String gen(){
        return UUIDUtils.getValue(true);
    }
}
