/*
 * Serializable model holding document ids, an owner id, a set of user ids and a code type; Lombok
 * supplies a builder, both constructors and chainable setters.
 */
package cn.synorix.liankong.share.model;

import cn.synorix.liankong.share.types.ShareCodeTypes;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
@ApiModel(value = "ShareQuickBefore", description = "扫码阅读前置")
public class ShareQuickBefore implements Serializable {
    /**
     * Only this field is validated: a null or empty list fails.
     */
    @NotEmpty(message = "资源列表不能为空")
    private List<Long> docIds;
    private Long owner;
    private Set<Long> users;
    private ShareCodeTypes codeTypes;
}
