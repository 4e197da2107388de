/*
 * Request body asking a document owner for access to one or more documents. Bean Validation
 * enforces only a non-null owner id and a non-empty document id list, and the chained setters let
 * a caller fill the fields in one expression.
 */
package cn.synorix.liankong.share.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@NoArgsConstructor
@ApiModel(value = "RequestAuth", description = "请求授权")
public class RequestAuth {
    /**
     * Must be non-null for validation to pass; ownerName beside it is optional.
     */
    @NotNull(message = "文档拥有者不能为空")
    @Accessors(chain = true)
    @ApiModelProperty(value = "文档拥有者id")
    private Long ownerId;

    @ApiModelProperty(value = "文档拥有者名称")
    @Accessors(chain = true)
    private String ownerName;

    @Accessors(chain = true)
    @ApiModelProperty(value = "请求描述", required = true)
    private String description;

    /**
     * Validation fails on a null or empty list, so every request names at least one document.
     */
    @Accessors(chain = true)
    @NotEmpty(message = "文档ID列表不能空")
    @ApiModelProperty(value = "文档ID列表", required = true)
    private List<Long> docIds;

    /**
     * Carries no constraint or API annotation, so validation accepts it when it is absent.
     */
    @Accessors(chain = true)
    private String urlShort;
}
