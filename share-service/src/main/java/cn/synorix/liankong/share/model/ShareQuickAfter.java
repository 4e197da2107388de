/*
 * Serializable input for the step after a quick scan-to-read. Only the document list is required,
 * and every setter returns this for chaining.
 */
package cn.synorix.liankong.share.model;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ApiModel(value = "ShareQuickAfter", description = "扫码阅读后置")
public class ShareQuickAfter implements Serializable {
    /**
     * 资源ID列表
     */
    @NotEmpty(message = "资源列表不能为空")
    private List<Long> docIds;
    /**
     * 授权令牌
     */
    private String codeTicket;
    /**
     * 链目标标识
     */
    private Long targetValue;
}
