/*
 * Lists share-service outcomes as code and message pairs behind ICodeMsg, the form that
 * ResponseBuilder.error and the exception handler accept.
 */
package cn.synorix.liankong.share.error;

import cn.synorix.liankong.web.message.ICodeMsg;

public  enum ShareErrorCode implements ICodeMsg{


    /**
     * Every constant except RPC_SUCCESS has code 1, so clients can tell failures apart only by the
     * message text.
     */
    EXCEPTION(1,"系统故障，稍后再试"),
    VALIDATE_ERROR(1,"信息验证失败"),
    SHARE_NOT_FIND(1, "分享信息不存在"),
    SHARE_RESHARE(1, "作者需要重新分享"),
    SHARE_RESOURCE_NOT_FIND(1, "未找到资源"),
    SHARE_TARGET_NOT_FIND(1, "未找到目标"),
    SHARE_TARGET_NOT_ACCESS(1,"当前用户没有权限发起授权"),
    /**
     * none and value_empty carry the same message.
     */
    none(1,"内容为空"),
    value_needed(1,"值不能为空"),
    value_empty(1,"内容为空"),
    phone_empty(1,"用户手机号为空"),
    not_access(1, "权限不足"),
    PARAM_EMPTY(1,"请求参数不能为空"),
    SHARE_USER_LOGIN(1,"请登录后在操作"),
    POLICY_SERVER_ERROR(1,"授权服务不可用"),
    REQUEST_QUICK_EXPIRE(1,"二维码已过期"),
    REQUEST_QUICK_TYPE_ERROR(1,"二维码类型错误"),
    /**
     * The only constant with code 0.
     */
    RPC_SUCCESS(0, "服务调用成功"),
    RPC_FAIL(1, "服务调用失败");

    private int code;
    private String msg;

    ShareErrorCode(int code,String msg){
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
