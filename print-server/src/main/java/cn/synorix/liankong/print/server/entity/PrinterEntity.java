/*
 * One row of the printer table: a named printer on one agent. AgentServiceImpl.print sends name to
 * the agent as the printer name and uses agentId to find the agent to call.
 */
package cn.synorix.liankong.print.server.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * <p>
 * 打印机
 * </p>
 */
@Data
@TableName("printer")
@Accessors(chain = true)
public class PrinterEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database generates the id (IdType.AUTO), filled in after insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 所属代理
     */
    private Long agentId;

    /**
     * 代理上的打印机名称
     */
    private String name;

}
