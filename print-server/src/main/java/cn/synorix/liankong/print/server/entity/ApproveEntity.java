/*
 * One row of the approve table: a print request tying an applicant, an approver, a printer and a
 * document together, with apply and approval times and a status. Instances come from the builder
 * or the no-argument constructor; unlike the other entities, setters here do not chain.
 */
package cn.synorix.liankong.print.server.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * <p>
 * 打印申请
 * </p>
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("approve")
public class ApproveEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database generates the id (IdType.AUTO), and it is filled in after insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 申请人
     */
    private Long applicant;

    private LocalDateTime applyTime;

    /**
     * 状态：0 已申请，2 审批通过
     */
    private Integer status;

    /**
     * 审批人
     */
    private Long approver;

    private LocalDateTime approvalTime;

    /**
     * The id of a printer row, which in turn names the agent that owns the printer.
     */
    private Long printerId;

    /**
     * 要打印的文档：代理主机上的文件路径或 URL
     */
    private String documentId;

}
