/*
 * Share request row extended with a shareName, as returned by the paged request query.
 */
package cn.synorix.liankong.db.share.vo;

import cn.synorix.liankong.db.share.entity.ShareRequestEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * callSuper = false makes equality compare shareName only.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class ShareRequestVo extends ShareRequestEntity {

    private String shareName;

}
