/*
 * Maps t_message, linking a receiver to a content id with a per-receiver state and creation time.
 * ReceiveMessageModel documents the same state as 0 new, 1 unread and 2 read. Lombok supplies the
 * builder, constructors and chained setters.
 */
package cn.synorix.liankong.db.message.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * <p>
 * 消息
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
@TableName("t_message")
public class TMessageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long receiveId;

    private Long contentId;

    private Integer state;

    private LocalDateTime createTime;


}
