/*
 * Names the three login types, each with a short code and a label. The codes equal the bean names
 * of the sms, mini and fast login components.
 */
package cn.synorix.liankong.user.login;

public enum LoginTypeEnum {

    SMS("sms", "验证码登录"),
    MINI_APP("mini", "微信小程序"),
    MINI_FAST("fast", "微信小程序快捷登录");

    private String type;
    private String description;

    LoginTypeEnum(final String type, final String description) {
        this.type = type;
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
