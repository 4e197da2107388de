/*
 * Declares the MyBatis data access for file conversion records, adding a paged listing and a
 * per-user count beside the inherited CRUD methods of BaseMapper for ConvertEntity.
 */
package cn.synorix.liankong.db.document.mapper;

import cn.synorix.liankong.db.document.dto.ConvertDto;
import cn.synorix.liankong.db.document.entity.ConvertEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 文件转换表 Mapper 接口
 * </p>
 *
 * 
 */
public interface ConvertMapper extends BaseMapper<ConvertEntity> {
    /**
     * The caller supplies the IPage with its page number and size; MyBatis-Plus paging fills that
     * page with ConvertDto rows filtered by user id, file name and status.
     */
    IPage<ConvertDto> selectUserConvertList(IPage<ConvertDto> iPage, @Param("userId") Long userId,String fileName,@Param("status") Integer status);

    /**
     * Returns an int that the mapped SQL computes from the user id and status.
     */
    int selectUserConvertStatistics(@Param("userId") Long userId,@Param("status") Integer status);
}
