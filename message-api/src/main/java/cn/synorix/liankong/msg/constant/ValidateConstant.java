/*
 * Holds the empty-field messages as compile-time constants, which lets annotation message
 * attributes use them.
 */
package cn.synorix.liankong.msg.constant;

public class ValidateConstant {
    public static final String sender = "发件人不能为空";
    public static final String receive = "收件人不能为空";
    public static final String title = "标题不能空";
    public static final String content = "内容不能空";
    public static final String type = "类型不能空";

}
