package cn.synorix.liankong.policy.types;

/**
 * <p>
 * 描述 状态类型
 * </p>
 *
 */
public enum StateTypes {

    /**
     * 使能 激活
     */
    ENABLE(0);

    public int value;

    StateTypes(int value){
        this.value = value;
    }

    /**
     * <p>
     * 初始化枚举类
     * </p>
     *
     * @param value
     * @return
     */
    public static StateTypes init(int value) {
        // Linear search that returns null instead of throwing when no constant matches; with only
        // ENABLE(0), init(1) gives null.
        for (StateTypes stateEnum : StateTypes.values()) {
            if(stateEnum.getValue() == value){
                return stateEnum;
            }
        }
        return null;
    }

    /**
     * Gets value.
     *
     * @return  value
     */
    public int getValue() {
        return value;
    }
}
