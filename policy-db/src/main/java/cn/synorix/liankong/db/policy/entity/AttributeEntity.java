/*
 * Row of the attribute table: a name/value pair tied to an owner through ownerId and ownerType, so
 * one table serves several kinds of owner. Lombok supplies accessors, chained setters and a
 * builder.
 */
package cn.synorix.liankong.db.policy.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * 属性集合（ownerType 为归属对象自身的类型）
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("attribute")
public class AttributeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * Only identifies the owner together with ownerType, because an id alone is ambiguous across
     * owner kinds.
     */
    private Long ownerId;

    private String ownerType;

    private String name;

    private String value;
}
