/*
 * Request model naming a share id, an audit type and a code ticket, each required by bean
 * validation; setters return the object for chaining.
 */
package cn.synorix.liankong.share.model;

import cn.synorix.liankong.share.types.AuditTypes;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ApiModel(value = "ShareRequestQuick", description = "扫码授权审核")
public class ShareRequestQuick implements Serializable {
    /**
     * Values below 1 fail, so zero and negatives are rejected.
     */
    @NotNull(message = "分享id不能空")
    @Min(value = 1, message = "分享id大于1")
    private Long shareId;
    @NotNull(message = "目标授权类型不能为空")
    private AuditTypes auditType;
    @NotNull(message = "目标二维码串不能为空")
    private String codeTicket;
}
