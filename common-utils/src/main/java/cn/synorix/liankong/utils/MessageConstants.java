/*
 * Holds the shared constants for the message centre: service-type codes with their navigation
 * titles, numeric resource codes per type, and Chinese notification text templates. Interface
 * fields are implicitly public static final, so callers read them as MessageConstants.X without an
 * instance. The templates carry bare placeholder words such as visitorName, reserveDate or
 * orderNumber, not ${...} markers, so they match a literal replace of that word and not
 * ReplaceUtils.expression's default ${key} pattern.
 */
package cn.synorix.liankong.utils;

/**
 * 消息常量
 *
 */
public interface MessageConstants {
    /**
     * Steward order numbers are keyed by prefixing them with this string, e.g. "STEWARD_ORDER:" +
     * orderNo.
     */
    final String STEWARD_ORDER_PREFIX = "STEWARD_ORDER:";//管家服务订单号前缀
    final String STEWARD_SERVICE_TIMEOUT = "TIME_OUT";//超时无人接单

    final String MESSAGE_TYPE_MEETING = "MEETING";//会议服务
    final String MESSAGE_TYPE_VISITOR = "VISITOR";//访客服务
    final String MESSAGE_TYPE_SERVICE = "SERVICE";//客户服务
    final String MESSAGE_TYPE_ACTIVITY = "ACTIVITY";//园区活动
    final String MESSAGE_TYPE_MALL = "MALL";//员工商城
    final String MESSAGE_TYPE_SYSTEM = "SYSTEM";//系统通知

    final String TITLE_MEETING = "会议服务";//消息中心导航显示标题
    final String TITLE_VISITOR = "访客服务";//消息中心导航显示标题
    final String TITLE_SERVICE = "客户服务";//消息中心导航显示标题
    final String TITLE_ACTIVITY = "园区活动";//消息中心导航显示标题
    final String TITLE_MALL = "员工商城";//消息中心导航显示标题
    final String TITLE_SYSTEM = "系统通知";//消息中心导航显示标题

    /**
     * Leading-zero literals are octal in Java; 00 to 04 equal decimal 0 to 4, but a new value
     * written as 08 or 09 would not compile. Codes restart at 0 in each group, so a code such as
     * 01 only has meaning alongside its message type.
     */
    final Integer RESOURCE_VISITOR_RESERVE = 00;// 访客服务版-预约邀请
    final Integer RESOURCE_VISITOR_AUDIT = 01;// 访客服务版-预约审核
    final Integer RESOURCE_VISITOR_INVITE = 02;//访客服务版-访客邀请
    final Integer RESOURCE_SERVICE_EMPLOYEE = 00;//客户服务版-员工
    final Integer RESOURCE_SERVICE_STEWARD = 01;//客户服务版-管家
    final Integer RESOURCE_SERVICE_CREATE =02;//客户服务版-创建
    final Integer RESOURCE_MEETING = 00;//会议预定
    final Integer RESOURCE_ACTIVITY = 00;//园区活动
    final Integer RESOURCE_MALL_SEND = 00;//商品发货
    final Integer RESOURCE_MALL_SIGN = 01;//商品签收
    final Integer RESOURCE_MALL_CANCEL = 02;//商品取消
    final Integer RESOURCE_COUPON_NEW = 03;//优惠券入账
    final Integer RESOURCE_COUPON_EXPIRE = 04;//优惠券过期
    final Integer RESOURCE_POINT_ADD = 00;//增加积分
    final Integer RESOURCE_POINT_DEDUCT = 01;//扣减积分
    final Integer RESOURCE_BALANCE_ADD = 02;//增加余额
    final Integer RESOURCE_BALANCE_DEDUCT = 03;//扣减余额

    /**
     * Words like visitorName, visitorCompany and visitorMobile are placeholder tokens to replace
     * with real values before sending.
     */
    final String MESSAGE_VISITOR_RESERVE = "您有新的访客预约，请您及时处理。预约人：visitorName，公司：visitorCompany，联系电话：visitorMobile";//访客预约

    final String MESSAGE_VISITOR_PASS = "您提交的reserveDate的拜访申请已核通过";//审核通过

    final String MESSAGE_VISITOR_NOTPASS = "您提交的reserveDate的拜访申请审核未通过，未通过原因：reason";//审核未通过

    final String MESSAGE_VISITOR_INVITE = "您好，companyName的employeeName邀请您于reserveDate进行访问。公司地址：address，联系电话：mobile";//访客邀请

    final String MESSAGE_VISITOR_ENTER = "您的访客visitorName已于enterDate进入园区，联系电话：visitorMobile。请做好接待准备";//进园通知

    final String MESSAGE_MEETING_START = "您预约的reserveDate的会议“meetingTheme”还有time分钟就要开始了，请您及时参加";//会议开始提醒

    final String MESSAGE_SERVICE_SUBMIT = "您好，companyName的employeeName向您发起了问题咨询：questionName，请您及时处理";//问题咨询发送信息

    final String MESSAGE_SERVICE_RECEIVE = "您提交的问题：“questionName”有新的处理回复，回复内容：content";//问题咨询处理信息

    final String MESSAGE_SERVICE_EMPLOYEE ="您处理的问题：“questionName”员工有新的回复，回复内容：content";//问题咨询处理信息

    final String MESSAGE_MALL_SEND ="您的订单orderNumber已经发货正在配送途中，请您耐心等待收货";//商品发货

    final String MESSAGE_MALL_SIGN ="您的订单orderNumber已经送达，如有疑问请及时联系管家，感谢您的支持";//商品签收

}
