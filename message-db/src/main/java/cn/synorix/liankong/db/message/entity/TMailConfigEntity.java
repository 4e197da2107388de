/*
 * Maps t_mail_config rows through MyBatis-Plus. Lombok supplies a builder, no-argument and
 * all-argument constructors, and setters that return this so they can be chained. The field named
 * id is taken by MyBatis-Plus as the primary key by default, since no key annotation is present.
 */
package cn.synorix.liankong.db.message.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * <p>
 * 邮箱配置
 * </p>
 *
 * @author devuser
 * @since 2026-12-17
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
@TableName("t_mail_config")
public class TMailConfigEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String host;

    private Integer port;

    private String protocol;

    private String username;

    private String password;


}
