/*
 * Kinds of share code: an authorization code and extraction codes used before or after pickup,
 * each holding its own name.
 */
package cn.synorix.liankong.share.types;

public enum ShareCodeTypes {
    /* 授权码 */
    auth_code("auth_code"),
    /* 取件前提取码 */
    share_code_before("share_code_before"),
    /* 取件后提取码 */
    share_code_after("share_code_after");

    public String value;

    ShareCodeTypes(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
