/*
 * Holds the share service's fixed values: the target type, policy attribute keys, cache names with
 * their lifetimes, a key separator, and the titles and bodies of mails and messages, some of which
 * are format templates with one %s.
 */
package cn.synorix.liankong.share.constant;

import com.beust.jcommander.internal.Lists;

import java.util.List;

/**
 * list refers to READPAGE_TYPE instead of repeating the literal, so renaming that constant also
 * changes the key in the list.
 */
public final class ShareConstant {
    /**
     * 分享用户
     */
    public static final String TARGET_TYPE = "phone";
    /**
     * 升级原属性
     */
    public static final String READPAGE_TYPE = "readPageType";
    /**
     * 策略属性关键字
     */
    public static final List<String> list = Lists.newArrayList("copy",
            ShareConstant.READPAGE_TYPE,
            "edit", "download",
            "print", "deviceCount",
            "printCount", "printRemainCount"
            );
    /**
     * 二维码有效时间(秒),与缓存时间长度一致,设为10分钟
     */
    public static final int TICKET_TIME_OUT = 60 * 10;
    /**
     * 缓存结构设计
     */
    public static final String CACHE_NAME_SMS = "sms";
    public final static long CODE_TTL_MIN_SMS = 5L;
    /**
     * 有效10分钟
     */
    public static final String CACHE_NAME_TICKET = "share_ticket";
    /**
     * Read as minutes, 10 × 60 = 600 seconds, which equals TICKET_TIME_OUT, so the QR validity and
     * the cache lifetime agree; change the two together.
     */
    public static final long CODE_TTL_MIN_TICKET = 10L;
    /**
     * 有效5分钟
     */
    public static final String CACHE_NAME_CHAIN = "share_chain";
    public static final long CODE_TTL_MIN_CHAIN = 5L;
    /**
     * Joins the parts of a share-code key, so a part that itself contains '#' would split wrongly.
     */
    public static final String SHARE_CODE_KEY_SPLITTER = "#";
    /**================ 邮件标题 ================*/
    public static final String share_mail_title = "%s:分享文件给你";
    /**
     * Unlike the mail title, the body has no placeholder and needs no formatting.
     */
    public static final String share_mail_content = "有新的资源分享，请登录链控平台查看";
    /**================ 短信标题 ================*/
    //发起人申请
    public static final String share_msg_title_apply = "%s:提交阅读申请";
    public static final String share_msg_content_apply = "提交阅读，请及时处理";
    //审核人
    public static final String share_msg_title = "阅读申请审核完成";
    /**
     * The reviewer's title has no %s, and one of these two fixed bodies carries the outcome.
     */
    public static final String share_msg_content_yes = "阅读申请审核完成，申请通过";
    public static final String share_msg_content_no = "阅读申请审核完成，申请未通过";
}
