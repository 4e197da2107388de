/*
 * Error codes for the message service, used to build MessageException. Callers such as
 * MessageAssert pass them as ICodeMsg.
 */
package cn.synorix.liankong.msg.handler;

import cn.synorix.liankong.web.message.ICodeMsg;

public enum MessageCode implements ICodeMsg {
    /**
     * Every constant carries numeric code 1, so only the constant or its message tells the errors
     * apart.
     */
    VALIDATE_ERROR(1, "验证不通过"),
    METHOD_ERROR(1, "当前方法不支持"),
    SERVER_ERROR(1, "服务出错，稍后再试"),
    PARAMETER_ERROR(1, "请求参数错误，核对后再试"),
    ACCESS_ERROR(1, "不在组织中，无权发消息"),
    MAIL_DELETE_ERROR(1, "程序运行中至少保留一条配置"),
    MAIL_DELETE_FORBIDDEN(1, "邮箱正在使用中不能删除"),;

    private final int code;
    private final String msg;

    private MessageCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
