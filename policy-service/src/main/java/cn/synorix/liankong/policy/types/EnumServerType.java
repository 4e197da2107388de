/*
 * Defines two server types, each holding a display label set at construction.
 */
package cn.synorix.liankong.policy.types;

/**
 *
 *  此枚举为服务类型
 * */
public enum EnumServerType {

    LK("链控平台"),//链控平台
    PHR("phr平台");//phr平台

    private String msg;

    EnumServerType(String msg) {
        this.msg = msg;
    }

    EnumServerType() {
    }
}
