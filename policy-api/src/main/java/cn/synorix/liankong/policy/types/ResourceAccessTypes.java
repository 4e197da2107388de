package cn.synorix.liankong.policy.types;

/**
 * <p>
 * 描述 资源访问类型
 * </p>
 *
 */
public enum ResourceAccessTypes {

    /**
     * 公共访问
     */
    PUBLIC("PUBLIC"),
    /**
     * 需授权访问
     */
    AUTH("AUTH"),

    /**
     * 拒绝访问
     */
    REJECT("REJECT");

    /**
     * Each value string is identical to its constant's name, so getValue() matches name().
     */
    private final String value;

    ResourceAccessTypes(String  value) {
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
