/*
 * Row of the resource table. Where the API Resource uses enums, this row holds a String access
 * type and an Integer state. Its permissions and targets are not columns here and are kept in
 * other tables.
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
 * 资源
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("resource")
public class ResourceEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String value;

    private String type;

    private String accessType;

    private Long authorizationId;

    private Long authorizationOriginId;

    private Integer state;
}
