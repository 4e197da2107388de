package cn.synorix.liankong.user.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * One operation log entry, sent to the user service's /log/save. Type "0" is a normal entry, "1"
 * an error.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SysLogModel implements Serializable {
    private String type;
    private String title;
    private String serviceId;
    private String remoteAddr;
    private String userAgent;
    private String requestUri;
    private String method;
    private String params;
    private String exception;
    private String createBy;
    private LocalDateTime createTime;
}
