/*
 * A row of table user_bind that holds a user's third-party authorization binding; userId is a Long
 * like UserEntity's id, and the other strings and the binding time are stored as given.
 */
package cn.synorix.liankong.db.user.entity;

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
 * 用户第三方授权绑定信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("user_bind")
public class UserBindEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    private Long userId;
    private String type;
    private String openId;
    private String unionId;
    private String nickname;
    private String headImgUrl;
    private LocalDateTime createDate;
}
