/*
 * Menu kinds, each pairing the string code stored for a menu with a short label.
 */
package cn.synorix.liankong.user.enums;

/**
 * @description 菜单类型
 */
public enum MenuTypeEnum {

    /**
     * Codes are strings, so compare them with getType(), not ordinal().
     */
    LEFT_MENU("0", "left"),
    BUTTON("1", "button"),
    TOP_MENU("2", "top"),
    ;

    private String type;
    private String description;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    MenuTypeEnum(final String type, final String description) {
        this.type = type;
        this.description = description;
    }
}
