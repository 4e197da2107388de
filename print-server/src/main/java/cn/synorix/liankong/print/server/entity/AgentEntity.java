/*
 * One row of the agent table: a print agent's ip and port, name, description, registration time
 * and state. AgentServiceImpl builds each agent's base URL from ip and port.
 */
package cn.synorix.liankong.print.server.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * <p>
 * 打印代理
 * </p>
 */
@Data
@TableName("agent")
@Accessors(chain = true)
public class AgentEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database generates the id (IdType.AUTO), and MyBatis-Plus writes it back into the entity
     * after insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String ip;

    private Integer port;

    private String name;

    private String description;

    /**
     * Maps to register_date through the camel-case column naming.
     */
    private LocalDateTime registerDate;

    private Integer state;

}
