/*
 * Provides data access for share request rows: MyBatis-Plus CRUD plus one paged query returning
 * ShareRequestVo records.
 */
package cn.synorix.liankong.db.share.mapper;

import cn.synorix.liankong.db.share.entity.ShareRequestEntity;
import cn.synorix.liankong.db.share.vo.ShareRequestVo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 用户文件分享请求 Mapper 接口
 * </p>
 */
public interface ShareRequestMapper extends BaseMapper<ShareRequestEntity> {

    /**
     * Statement SQL sees the user id as userId; the Page argument carries page number and size and
     * receives the results.
     */
    IPage<ShareRequestVo> findByPage(Page<ShareRequestVo> page, @Param("userId")Long userId);
}
