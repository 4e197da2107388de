/*
 * Provides data access for share rows: MyBatis-Plus CRUD from BaseMapper plus one paged query that
 * returns ShareVo records.
 */
package cn.synorix.liankong.db.share.mapper;

import cn.synorix.liankong.db.share.entity.ShareEntity;
import cn.synorix.liankong.db.share.vo.ShareVo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 文件分享表 Mapper 接口
 * </p>
 */
public interface ShareMapper extends BaseMapper<ShareEntity> {

    /**
     * Statement SQL sees the arguments as userId and list; the Page argument carries page number
     * and size and receives the records.
     */
    IPage<ShareVo> findByPage(Page<ShareVo> page, @Param("userId") Long userId, @Param("list") List<Long> list);
}
