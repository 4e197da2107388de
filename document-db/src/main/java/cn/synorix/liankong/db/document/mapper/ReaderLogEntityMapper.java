package cn.synorix.liankong.db.document.mapper;

import cn.synorix.liankong.db.document.entity.ReaderLogEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 查看文档日志表 Mapper 接口
 * </p>
 *
 * 
 */
public interface ReaderLogEntityMapper extends BaseMapper<ReaderLogEntity> {

}
