package cn.synorix.liankong.db.document.mapper;

import cn.synorix.liankong.db.document.entity.DownloadInfoEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 下载信息表 Mapper 接口
 * </p>
 *
 * 
 */
public interface DownloadInfoMapper extends BaseMapper<DownloadInfoEntity> {

}
