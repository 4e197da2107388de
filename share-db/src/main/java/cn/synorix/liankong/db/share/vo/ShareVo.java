/*
 * Share row extended with a readCount, as returned by the paged share query.
 */
package cn.synorix.liankong.db.share.vo;

import cn.synorix.liankong.db.share.entity.ShareEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * callSuper = false makes equality compare readCount only.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class ShareVo extends ShareEntity {

    private Integer readCount;

}
