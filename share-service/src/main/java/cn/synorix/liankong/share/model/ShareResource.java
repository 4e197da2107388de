/*
 * One document to share, given by id, as in the `resources` array of an `addShare` body.
 * `@NotNull` rejects an entry whose `documentId` is missing.
 */
package cn.synorix.liankong.share.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@ApiModel(value = "ShareResource", description = "分享资源")
public class ShareResource implements Serializable {
    @ApiModelProperty(value = "文档ID", required = true)
    @NotNull(message = "文档ID不能为空")
    private Long documentId;
}
