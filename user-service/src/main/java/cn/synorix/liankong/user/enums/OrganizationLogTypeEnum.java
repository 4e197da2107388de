/*
 * Defines string codes and labels for organization log entries: one pair names the target kind
 * (organization or group), the other the operation (join or delete).
 */
package cn.synorix.liankong.user.enums;

/**
 * @description 组织操作类型
 */
public enum OrganizationLogTypeEnum {


    ORGANIZATION_TYPE("0", "organization_type"),
    GROUP_TYPE("1", "group_type"),
    /**
     * Codes repeat across the two pairs, e.g. "1" is both GROUP_TYPE and OPERATION_DELETE_TYPE, so
     * a code only makes sense once you know which pair it belongs to.
     */
    OPERATION_DELETE_TYPE("1", "delete_type"),
    OPERATION_JOIN_TYPE("0", "join_type"),
    ;

    private String type;
    private String description;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    OrganizationLogTypeEnum(final String type, final String description) {
        this.type = type;
        this.description = description;
    }
}
