/*
 * Integer codes shared as constants for document kinds (directory 0, file 1) and activity states
 * (active 0, inactive 1).
 */
package cn.synorix.liankong.document.context;

/**
 * 附属信息
 */
public interface DocumentConstants {

    /**
     * 文档类型
     */
    interface DocumentType {
        /**
         * 目录
         */
        int DIR = 0;
        /**
         * 文件
         */
        int FILE = 1;
    }

    interface DocumentState {

        int ACTIVE = 0;
        int INACTIVE = 1;
    }

}
