/*
 * Processing states stored as integer codes: 0 default, 1 handled, 2 not handled.
 */
package cn.synorix.liankong.share.types;

public enum StateTypes {
    /* 默认状态 */
    DEFAULT(0),
    /*处理完毕*/
    DISPOSE_OK(1),
    /*未处理*/
    DISPOSE_NOT(2);

    public int value;

    StateTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
