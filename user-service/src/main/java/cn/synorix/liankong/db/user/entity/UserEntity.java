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
 * 用户表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("sys_user")
public class UserEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Password version 1 is a BCrypt hash; auth treats any other version as the older salted hash.
     */
    public static final Integer CURRENT_VERSION = 1;
    /**
     * Auth treats locked == 0 as an account that is not locked.
     */
    public static final Integer UNLOCK_STATUS = 0;

    @TableId(type = IdType.AUTO)
    private Long id;
    private String loginName;
    private String loginPassword;
    private String name;
    private Integer sex;
    private String faceUrl;
    private LocalDateTime brithday;
    private String phoneNumber;
    private String emailAddress;
    private String salt;
    private Integer locked;
    private Integer version;
    private LocalDateTime createDate;
    private LocalDateTime loginDate;
    private LocalDateTime lastLoginDate;
}
