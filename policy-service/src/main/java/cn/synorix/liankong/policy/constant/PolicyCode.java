/*
 * Enumerates the policy service's error codes and messages as ICodeMsg values, which PolicyAssert
 * throws and GlobalExceptionHandler turns into responses.
 */
package cn.synorix.liankong.policy.constant;

import cn.synorix.liankong.web.message.ICodeMsg;

/**
 * Every constant carries code 1, so clients can tell the cases apart only by message, not by the
 * numeric code.
 */
public enum PolicyCode implements ICodeMsg {
    NOT_FIND(1,"未找到数据"),
    RESOURCE_NULL(1,"资源不能为空"),
    TARGET_NULL(1,"目标不能为空"),
    VALIDATE_ERROR(1,"验证不通过"),
    METHOD_ERROR(1,"当前方法不支持"),
    SERVER_ERROR(1,"服务出错，稍后再试"),
    PARAMETER_ERROR(1,"请求参数错误，核对后再试"),
    PERMISSION_NOT_FIND(1,"权限未找到"),
    TARGET_NOT_ACCESS(1,"当前用户没有权限发起授权操作");
    PolicyCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
    private final int code;
    private final String msg;
    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
