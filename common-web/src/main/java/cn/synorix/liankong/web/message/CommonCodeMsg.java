/*
 * Shared list of numeric codes and messages that ResponseBuilder.error and ResponseUtils turn into
 * responses; code 0 marks success and the other codes are failures.
 */
package cn.synorix.liankong.web.message;

public enum CommonCodeMsg implements ICodeMsg {

    // 系统通用
    ok(0, "ok"),
    error(1, "server response error"),
    login_validate_error(1001, "当前未登陆系统！"),
    login_parameter_error(1002, "用户名或者密码无效!"),
    /**
     * Codes are not unique: three constants share 1002, so a client can only tell them apart by
     * the message.
     */
    login_phone_error(1002, "请输入有效的手机号!"),
    login_sms_error(1002, "请输入有效的验证码!"),
    sms_validate_error(1003, "请输入正确的验证码"),
    user_not_bind(1004, "当前用户未绑定快捷登陆！"),
    name_exists(1010, "名称已存在"),
    TICKET_OVER_TIME(1011,"TICKET令牌过期");

    private int code;
    private String msg;

    CommonCodeMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.msg;
    }


}
