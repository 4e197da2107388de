package cn.synorix.liankong.db.share.mapper;

import cn.synorix.liankong.db.share.entity.ShareResourceInfoEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 分享资源目录表 Mapper 接口
 * </p>
 */
public interface ShareResourceInfoMapper extends BaseMapper<ShareResourceInfoEntity> {

}
