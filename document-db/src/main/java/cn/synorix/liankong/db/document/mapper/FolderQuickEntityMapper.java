package cn.synorix.liankong.db.document.mapper;

import cn.synorix.liankong.db.document.entity.FolderQuickEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 快捷文件夹 Mapper 接口
 * </p>
 *
 * 
 */
public interface FolderQuickEntityMapper extends BaseMapper<FolderQuickEntity> {

}
