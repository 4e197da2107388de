/*
 * Lists the service's result codes with their messages for ICodeMsg: general errors, RPC outcomes
 * and share-request audit states.
 */
package cn.synorix.liankong.share.code;

import cn.synorix.liankong.web.message.ICodeMsg;

public enum ShareCode implements ICodeMsg {
    /**
     * 通用
     */
    EXCEPTION(1500, "系统故障，稍后再试"),
    VALIDATE_ERROR(1501, "信息验证失败"),

    not_find(1301, "未找到资料"),
    none(1302, "内容为空"),
    value_needed(1303, "值不能为空"),
    value_empty(1304, "内容为空"),
    phone_empty(1305, "用户手机号为空"),
    not_access(1401, "权限不足"),

    PARAM_EMPTY(1601, "请求参数不能为空"),


    /**
     * The RPC entries and the audit-state entries both use codes 0 and 1, so a code number alone
     * does not identify an entry.
     */
    RPC_SUCCESS(0, "服务调用成功"),
    RPC_FAIL(1, "服务调用失败"),

    //分享
    SHARE_REQUEST_UNAUDIT(0, "待审核"),
    SHARE_REQUEST_PASSED(1, "审核通过"),
    SHARE_REQUEST_REFUSED(2, "审核拒绝"),
    ;

    private int code;
    private String msg;

    ShareCode(int code, String msg) {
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
