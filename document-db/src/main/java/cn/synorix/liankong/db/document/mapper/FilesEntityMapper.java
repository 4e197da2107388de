package cn.synorix.liankong.db.document.mapper;

import cn.synorix.liankong.db.document.entity.FilesEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 文件表 Mapper 接口
 * </p>
 *
 * 
 */
public interface FilesEntityMapper extends BaseMapper<FilesEntity> {

}
