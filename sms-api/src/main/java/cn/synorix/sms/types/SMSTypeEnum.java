/*
 * Lists the SMS message kinds. Each constant carries a fixed dotted key string that callers read
 * through getKey.
 */
package cn.synorix.sms.types;

public enum SMSTypeEnum {
    /**
     * sms code
     */
    SMS_CODE("sms.code"),
    USER_REGISTER("user.register"),
    USER_FORGETPWD("user.forgetPwd"),
    USER_MODIFYPWD("user.modifyPwd"),

    SHARE_REQUEST("share.request"),
    SHARE_RQUEST_END("share.request.end"),
    SHARE_REQUEST_DEPUTY("share.request.deputy"),
    SHARE_REQUEST_NOTIFY("share.request.notify");

    /**
     * Assigned once by the constructor and never changed afterwards, since no setter exists.
     */
    private String key;

    SMSTypeEnum(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
