/*
 * Central code tables: a few string type tags and many enums that each pair a code with a Chinese
 * display label. Most enums expose code and label through getters, and several also offer a static
 * builder that returns a new list of KVPair objects for selected constants. Codes are local to
 * each enum, so the same number can mean different things in two enums, and a stored code only
 * makes sense together with the enum it came from.
 */
package cn.synorix.liankong.utils;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 常量表
 */
public class Constants {

    /**
     * Callers should use these fields rather than literals, because the stored text is what gets
     * compared; for TYPE_MEETING that text is "METTING", not the field name.
     */
    public static String TYPE_MEETING = "METTING";  //会议室类型
    public static String TYPE_RESTAURANT = "RESTAURANT";  //餐厅
    public static String TYPE_PARKINGLOT = "PARKINGLOT";  //停车场类型
    public static String TYPE_CARD = "CARD";  //告警绑定卡

    @Data
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    static class KVPair {
        /**
         * The code, filled from an enum's Integer field.
         */
        Object k;

        /**
         * The display label for that code.
         */
        Object v;
    }

    /**
     * Direction of a credits change, with codes 0, 1 and 2; the first group of enums here uses val
     * and getVal, the later ones value and getValue.
     */
    public enum CreditsOpType {

        INCR(0, "增加积分"),
        DECR(1, "减少积分"),
        NOCHANGE(2, "无变化"),;

        /**
         * Assigned only in the constructor, so each constant's code and label are fixed once the
         * enum is loaded.
         */
        private Integer val;
        private String name;

        /**
         * Enum constructors are implicitly private; each constant above passes its code and then
         * its label.
         */
        CreditsOpType(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        /**
         * Returns the boxed code; compare it with equals, because == between Integer objects only
         * happens to work inside the small-value cache.
         */
        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }

        /**
         * Builds a new list on every call, in declaration order, so the codes come out as 0, 1, 2.
         * The raw List holds KVPair, which code outside this package cannot name, so such callers
         * can only treat the entries as Object.
         */
        public static List creditsOpTypeEnumList() {
            List result = new ArrayList();
            result.add(new KVPair(INCR.val, INCR.name));
            result.add(new KVPair(DECR.val, DECR.name));
            result.add(new KVPair(NOCHANGE.val, NOCHANGE.name));
            return result;
        }
    }

    /**
     * Item a credits entry belongs to; MEETINGROOM, GOODS and PARKINGLOT use negative codes -1 to
     * -3, and the others use 0 to 4.
     */
    public enum CreditsOpItem {
        MEETINGROOM(-1, "会议室"),
        GOODS(-2, "商城"),
        PARKINGLOT(-3, "停车场"),
        RECHARGE(0, "充值奖励"),
        SALE(1, "消费奖励"),
        GRANT(2, "园区发放"),
        GIVE(3, "园区转赠"),
        ROLLBACK(4, "回退");

        private Integer val;
        private String name;

        CreditsOpItem(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }

        /**
         * Shares the enum's own name, so it is called as CreditsOpItem.CreditsOpItem(); it adds
         * pairs from MEETINGROOM (-1) through GIVE (3) in declaration order.
         */
        public static List CreditsOpItem() {
            List result = new ArrayList();
            result.add(new KVPair(MEETINGROOM.val, MEETINGROOM.name));
            result.add(new KVPair(GOODS.val, GOODS.name));
            result.add(new KVPair(PARKINGLOT.val, PARKINGLOT.name));
            result.add(new KVPair(RECHARGE.val, RECHARGE.name));
            result.add(new KVPair(SALE.val, SALE.name));
            result.add(new KVPair(GRANT.val, GRANT.name));
            result.add(new KVPair(GIVE.val, GIVE.name));
            return result;
        }
    }

    /**
     * Transaction business type; its codes differ from CreditsOpItem, for example RECHARGE is 5
     * here but 0 there, while GRANT is 2 in both.
     */
    public enum BizType {

        TRANSFER(0, "转账"),
        CONSUME(1, "消费"),
        GRANT(2, "发放"),
        FALLBACK(3, "回退"),
        GIVE(4, "转增"),
        RECHARGE(5, "充值奖励");

        private Integer val;
        private String name;

        BizType(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns six pairs in declaration order, codes 0 through 5.
         */
        public static List bizTypeEnumList() {
            List result = new ArrayList();
            result.add(new KVPair(TRANSFER.val, TRANSFER.name));
            result.add(new KVPair(CONSUME.val, CONSUME.name));
            result.add(new KVPair(GRANT.val, GRANT.name));
            result.add(new KVPair(FALLBACK.val, FALLBACK.name));
            result.add(new KVPair(GIVE.val, GIVE.name));
            result.add(new KVPair(RECHARGE.val, RECHARGE.name));
            return result;
        }
    }

    /**
     * Account owner kind: 0 enterprise, 1 personal user, 2 zone.
     */
    public enum AccountType {

        ENTERPRISE(0, "企业"),
        PERSONAL(1, "用户"),
        ZONE(2, "园区");

        private Integer val;
        private String name;

        AccountType(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }

        /**
         * Three pairs with codes 0, 1 and 2.
         */
        public static List accountTypeEnumList() {
            List result = new ArrayList();
            result.add(new KVPair(ENTERPRISE.val, ENTERPRISE.name));
            result.add(new KVPair(PERSONAL.val, PERSONAL.name));
            result.add(new KVPair(ZONE.val, ZONE.name));
            return result;
        }
    }

    /**
     * Voucher threshold kind: 0 means no limit, 1 means a money-off rule.
     */
    public enum VoucherThreshold {

        UNLIMIT(0, "无限制"),
        MONEYOFF(1, "满减");

        private Integer val;
        private String name;

        VoucherThreshold(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }

        /**
         * Two pairs, code 0 then code 1.
         */
        public static List voucherThresholdEnumList() {
            List result = new ArrayList();
            result.add(new KVPair(UNLIMIT.val, UNLIMIT.name));
            result.add(new KVPair(MONEYOFF.val, MONEYOFF.name));
            return result;
        }
    }

    /**
     * Code 0 or 1 selects the validity rule described beside each constant.
     */
    public enum VoucherValidFlag {
        FIXED(0, "固定有效期"),          //指定开始/结束时间
        POSTPONE(1, "领取后几天内有效");      //领取后N天有效

        private Integer val;
        private String name;

        VoucherValidFlag(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }

        /**
         * Two pairs, FIXED (0) then POSTPONE (1).
         */
        public static List voucherValidFlagEnumList() {
            List result = new ArrayList();
            result.add(new KVPair(FIXED.val, FIXED.name));
            result.add(new KVPair(POSTPONE.val, POSTPONE.name));
            return result;
        }
    }

    /**
     * Place where a voucher is used, codes 0 to 3; these do not line up with CreditsOpItem, where
     * MEETINGROOM is -1 instead of 1.
     */
    public enum VoucherUseType {
        DININGROOM(0, "餐厅"),
        MEETINGROOM(1, "会议室"),
        PARK(2, "停车场"),
        MARKET(3, "商城");

        private Integer val;
        private String name;

        VoucherUseType(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }

        /**
         * Four pairs in declaration order, codes 0 to 3.
         */
        public static List voucherUseTypeEnumList() {
            List result = new ArrayList();
            result.add(new KVPair(DININGROOM.val, DININGROOM.name));
            result.add(new KVPair(MEETINGROOM.val, MEETINGROOM.name));
            result.add(new KVPair(PARK.val, PARK.name));
            result.add(new KVPair(MARKET.val, MARKET.name));
            return result;
        }
    }

    /**
     * USE is 1 and BACK is 0, the opposite of declaration order, so ordinal() and getVal()
     * disagree; persist getVal(). This enum has no list builder.
     */
    public enum VoucherOpType {
        USE(1, "使用"),
        BACK(0, "退回");

        private Integer val;
        private String name;

        VoucherOpType(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Voucher copy state; NEW is declared second with code -1, so its ordinal() of 1 differs from
     * its code.
     */
    public enum VoucherUseStatus {
        RECV(0, "已领取"),
        NEW(-1, "未领取"),
        USE(1, "已使用"),
        PASS(2, "已过期"),
        BACK(3, "已退回");

        private Integer val;
        private String name;

        VoucherUseStatus(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }

        /**
         * Lists by ascending code rather than by declaration order: NEW (-1), RECV (0), USE (1),
         * PASS (2), BACK (3).
         */
        public static List voucherUseEnumList() {
            List result = new ArrayList();
            result.add(new KVPair(NEW.val, NEW.name));
            result.add(new KVPair(RECV.val, RECV.name));
            result.add(new KVPair(USE.val, USE.name));
            result.add(new KVPair(PASS.val, PASS.name));
            result.add(new KVPair(BACK.val, BACK.name));
            return result;
        }
    }

    /**
     * How a voucher was issued: 0 grant, 1 activity, 2 mall.
     */
    public enum VoucherGrantType {
        GRANT(0, "发放"),
        ACTIVITY(1, "活动"),
        GOODS(2, "商城");

        private Integer val;
        private String name;

        VoucherGrantType(Integer val, String name) {
            this.val = val;
            this.name = name;
        }

        public Integer getVal() {
            return val;
        }

        public String getName() {
            return name;
        }

        /**
         * Shares its name with the VoucherUseStatus builder but returns this enum's three issue
         * types, codes 0 to 2.
         */
        public static List voucherUseEnumList() {
            List result = new ArrayList();
            result.add(new KVPair(GRANT.val, GRANT.name));
            result.add(new KVPair(ACTIVITY.val, ACTIVITY.name));
            result.add(new KVPair(GOODS.val, GOODS.name));
            return result;
        }
    }

    /**
     * Order states begin at 1, so no constant has code 0; from here on the fields are final and
     * the getter is getValue.
     */
    public enum OrderStats {
        PREPAID(1, "已支付"),
        DELIVERED(2, "已发货"),
        COMPLETE(3, "已完成"),
        CONFIRM(4, "确认");

        private final Integer value;
        private final String name;

        OrderStats(Integer value, String name) {
            this.value = value;
            this.name = name;
        }

        public Integer getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Shelf state of goods: ENABLE is 0 and DISABLE is 1.
     */
    public enum EnableState {
        ENABLE(0, "上架"),
        DISABLE(1, "下架");

        private final Integer value;
        private final String name;

        EnableState(Integer value, String name) {
            this.value = value;
            this.name = name;
        }

        public Integer getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Goods kind 0 to 3, where MIX (3) combines general goods and credits goods.
     */
    public enum GoodsType {
        GENERAL(0, "普通商品"),
        INTEGRAL(1, "积分商品"),
        VOUCHER(2, "代金券"),
        MIX(3, "混合商品（普通商品和积分商品）");

        private final Integer value;
        private final String name;

        GoodsType(Integer value, String name) {
            this.value = value;
            this.name = name;
        }

        public Integer getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The codes here are the strings "0" and "1", so compare them with String.equals, not as
     * numbers.
     */
    public enum sex {
        MAN("0", "男"),
        FEMAN("1", "女"),;

        private final String value;
        private final String name;

        sex(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Record handling state with string codes "0" to "3"; the comma before the semicolon is legal
     * Java and adds no constant.
     */
    public enum recordStatus {
        ACCEPT("0", "未受理"),
        PROCESSING("1", "处理中"),
        RESOLVED("2", "已解决"),
        COMPLETE("3", "已完成"),;

        private final String value;
        private final String name;

        recordStatus(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * READ is 0 and UNREAD is 1, so a stored 0 means already read.
     */
    public enum itemReadStatus {
        READ(0, "已读"),
        UNREAD(1, "未读"),;

        private final Integer value;
        private final String name;

        itemReadStatus(Integer value, String name) {
            this.value = value;
            this.name = name;
        }

        public Integer getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Role of whoever wrote an order remark: 0 staff, 1 steward, 2 zone admin.
     */
    public enum orderRemarkRole {
        STAFF(0, "员工"),
        STEWARD(1, "管家"),
        ADMIN(2, "园区管理员"),;

        private final Integer value;
        private final String name;

        orderRemarkRole(Integer value, String name) {
            this.value = value;
            this.name = name;
        }

        public Integer getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * YES is declared first with code 1, so its ordinal() of 0 equals NO's code; store getValue(),
     * not ordinal().
     */
    public enum Delivery {
        YES(1, "配送"),
        NO(0, "不配送");

        private final Integer value;
        private final String name;

        Delivery(Integer value, String name) {
            this.value = value;
            this.name = name;
        }

        public Integer getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Payment mode codes 1 to 5; MIXEDPAYMENT (5) combines voucher, credits and cash.
     */
    public enum PaymentType {
        CREDITS(1, "积分兑换"),
        CASH(2, "现金购买"),
        CREDITSANDCASH(3, "积分+现金"),
        VOUCHERANDCASH(4, "代金券+现金"),
        MIXEDPAYMENT(5, "混合支付(代金券+积分+现金)"),;

        private final Integer value;
        private final String name;

        PaymentType(Integer value, String name) {
            this.value = value;
            this.name = name;
        }

        public Integer getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Reason codes: 0 busy, 1 timeout.
     */
    public enum ReasonType {
        BUSY(0, "置忙"),
        TIMEOUT(1, "超时");

        private final Integer value;
        private final String name;

        ReasonType(Integer value, String name) {
            this.value = value;
            this.name = name;
        }

        public Integer getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
