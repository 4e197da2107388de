/*
 * Row of the authorization table. The name is quoted in @TableName because AUTHORIZATION is a
 * reserved word in PostgreSQL.
 */
package cn.synorix.liankong.db.policy.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * 授权
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("\"authorization\"")
public class AuthorizationEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String type;

    /**
     * Stored as an Integer, while the API models use the StateTypes enum.
     */
    private Integer state;

    private LocalDateTime createDate;
}
