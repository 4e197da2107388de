/*
 * Serializable model pairing a required code type with target and policy values, a ticket string
 * and a forever flag.
 */
package cn.synorix.liankong.share.model;

import cn.synorix.liankong.share.types.ShareCodeTypes;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ShareTicket implements Serializable {
    @NotNull(message = "二维码类型不能空")
    private ShareCodeTypes codeTypes;
    private Long targetValue;
    /**
     * Primitive int, so it defaults to 0 when unset.
     */
    private int forever;
    private String codeTicket;
    private Long policyValue;
}
