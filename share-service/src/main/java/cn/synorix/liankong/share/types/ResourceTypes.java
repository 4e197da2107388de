/*
 * Resource kinds, each carrying a dotted type string unlike its constant name, such as folder_id
 * giving folder.id.
 */
package cn.synorix.liankong.share.types;

public enum ResourceTypes {
    /* 单文件 ID类型 */
    file_id("file.id"),
    /* 文件类型 */
    file_type("file.type"),
    /* 文件夹 ID类型 */
    folder_id("folder.id"),
    /* 组织ID类型 */
    org_id("org.id");

    public String type;

    ResourceTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
