/*
 * Declares BaseMapper CRUD access for OFD custom tag rows, and nests a separate mapper type for
 * OFD file rows.
 */
package cn.synorix.liankong.db.document.ofd.mapper;

import cn.synorix.liankong.db.document.entity.OfdCustomtagsEntity;
import cn.synorix.liankong.db.document.entity.OfdFileEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 * 
 */
public interface OfdCustomtagsMapper extends BaseMapper<OfdCustomtagsEntity> {
    /**
     * Nested interfaces are implicitly static, so this type is independent of the top-level
     * OfdFileMapper.
     */
    interface OfdFileMapper extends BaseMapper<OfdFileEntity> {
    }
}
