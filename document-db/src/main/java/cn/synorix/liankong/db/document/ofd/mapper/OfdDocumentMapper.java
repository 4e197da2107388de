/*
 * Declares BaseMapper CRUD access for OFD document rows, plus two mapped statements keyed by a
 * path and a file id.
 */
package cn.synorix.liankong.db.document.ofd.mapper;

import cn.synorix.liankong.db.document.entity.OfdDocumentEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 * 
 */
public interface OfdDocumentMapper extends BaseMapper<OfdDocumentEntity> {
    /**
     * Returns a Long produced by the mapped statement for the given path.
     */
    Long importOfdToDBService(@Param("path")String path);
    /**
     * Returns a String produced by the mapped statement for the given file id.
     */
    String analyzeOfd(@Param("fileId")Long fileId);
}
