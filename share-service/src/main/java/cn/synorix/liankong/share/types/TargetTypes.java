/*
 * Ways to choose a grant's recipient: by phone, user ID, person card or organization ID; type
 * repeats the constant name.
 */
package cn.synorix.liankong.share.types;

public enum TargetTypes {
    /* 通过手机号授权 */
    TARGET_PHONE("TARGET_PHONE"),
    /* 通过用户ID授权 */
    TARGET_ID("TARGET_ID"),
    /* 通过人员卡片 */
    TARGET_CARD("TARGET_CARD"),
    /* 通过组织ID授权 */
    TARGET_ORG("TARGET_ORG");

    public String type;

    TargetTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
