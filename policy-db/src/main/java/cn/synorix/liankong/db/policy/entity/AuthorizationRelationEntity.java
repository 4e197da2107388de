/*
 * Maps authorization_relation with the id as its only field, so reads and writes through this
 * entity touch only that column.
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
 * 授权关系
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("authorization_relation")
public class AuthorizationRelationEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
}
