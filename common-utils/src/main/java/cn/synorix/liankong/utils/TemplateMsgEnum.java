/*
 * Maps each notification kind to a dotted key and the page type that opening it from the service
 * notice list jumps to, so the detail can be looked up in the matching table. Callers read both
 * strings through getKey and getValue; several constants share one page type, e.g. all visitor
 * entries use "visitor".
 */
package cn.synorix.liankong.utils;

/**
 * 自己定义key值标准：key：模块名称。操作类型，value：跳转页面的类型
 * 对于跳转页面的类型，主要用于服务通知列表中点击的时候，跳转到真实的对应表，
 * 以此来查询消息的详细内容
 * 跳转页面种类有：访客visitor,客服服务service,系统通知system,商城mall,会议meeting
 */

public enum TemplateMsgEnum {
    //访客通知相关
    VISITOR_RESERVE("visitor.reserve", "visitor"),//预约访客邀请提醒
    VISITOR_AUDIT("visitor.audit", "visitor"),//预约访客审核提醒
    VISITOR_INVITE("visitor.invite", "visitor"),//访客邀请
    VISITOR_ENTER("visitor.enter", "visitor"),//访客进入园区通知

    //客服服务通知
    SERVICE_SUBMIT("service.submit", "service"),//问题已提交通知
    SERVICE_RESERVE("service.reserve", "service"),//会议预定通知场地已预定成功

    //商城服务通知
    ORDER_SEND("order.send", "mall"),

    //会议预定通知
    MEETING_RESERVE("meeting.reserve", "meeting"),

    //系统通知
    SYSTEM_NOTICE_PAYMENT("system.notice.payment", "system"),
    SYSTEM_NOTICE_PUBLISH("system.notice.publish", "system"),






    /**
     * Ends the constant list; new constants go above this semicolon, separated by commas.
     */
    ;

    private String key;
    private String value;

    private TemplateMsgEnum(String key,String value){
        this.key=key;
        this.value=value;
    }


    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
