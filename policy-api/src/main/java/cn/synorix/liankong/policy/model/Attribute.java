package cn.synorix.liankong.policy.model;

import com.fasterxml.jackson.annotation.JsonView;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * <p>
 * 描述 属性信息
 * </p>
 *
 */
@Data
@ToString
@EqualsAndHashCode
@ApiModel(value = "Attribute", description = "属性信息")
public class Attribute implements Serializable {

    private static final long serialVersionUID = -683096107815883030L;

    @ApiModelProperty("属性")
    @JsonView(value = AllJsonView.class)
    private HashMap attrs;


    /**
     * <p>
     * 设置属性
     * </p>
     *
     * @param name  属性名称
     * @param value 属性值
     */
    public void setAttrs(String name, Object value) {
        // The map is created on the first put, so attrs stays null until a value is set.
        if (this.attrs == null) {
            this.attrs = new HashMap();
        }
        this.attrs.put(name, value);
    }

    /**
     * Gets attrs.
     *
     * @param name        the name
     * @param valueClass  the value class
     * @return the attrs
     */
    public <T> T getAttrs(String name, T valueClass) {
        if (attrs != null) {
            // A null map or an absent name both give null.
            return Optional.ofNullable(attrs.get(name)).map(value -> (T) value).orElse(null);
        }
        return null;
    }

    /**
     * <p>
     * 获取String类型属性
     * </p>
     *
     * @param name 属性名称
     * @return
     */
    public String getAttributeAsString(String name) {
        // Null when attrs is null or the name is absent; otherwise the value's toString(), e.g. 42
        // becomes "42".
        return Optional.ofNullable(attrs).map(attrs -> attrs.get(name)).map(value -> value.toString()).orElse(null);
    }

    /**
     * <p>
     * 获取Int类型属性
     * </p>
     *
     * @param name 属性名称
     * @return
     */
    public Integer getAttributeAsInt(String name) {
        // Parses the string form, so "12" gives 12 and non-numeric text throws
        // NumberFormatException. Null when attrs is null or the name is absent.
        return Optional.ofNullable(getAttributeAsString(name)).map(value -> Integer.parseInt(value)).orElse(null);
    }
}
