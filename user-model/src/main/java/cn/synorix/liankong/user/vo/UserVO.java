package cn.synorix.liankong.user.vo;

import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * A user as others may see it: no password or salt.
 */
@Data
public class UserVO implements Serializable {
    private Long id;
    private String loginName;
    private String name;
    private Integer sex;
    private String faceUrl;
    private String phoneNumber;
    private String emailAddress;
    private Integer locked;
    private LocalDateTime createDate;
}
