package cn.synorix.liankong.policy.types;

/**
 * <p>
 * 描述 授权类型
 * </p>
 *
 */
public enum AuthorizationTypes {

    /**
     * 初始权限和当前有效权限一致
     */
    ORIGIN("ORIGIN"),
    /**
     * 根据资源为基础 其他项应是 VALUE的值
     */
    RESOURCE("RESOURCE"),
    /**
     * 根据目标为基础 其他项是 VALUE的值
     */
    TARGET("TARGET");

    /**
     * Each value string equals its constant's name, so getValue() matches name().
     */
    private final String value;

    AuthorizationTypes(String  value) {
        this.value = value;
    }

    /**
     * Gets value.
     *
     * @return  value
     */
    public String getValue() {
        return value;
    }
}
