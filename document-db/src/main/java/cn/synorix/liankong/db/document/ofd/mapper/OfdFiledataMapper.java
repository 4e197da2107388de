package cn.synorix.liankong.db.document.ofd.mapper;

import cn.synorix.liankong.db.document.entity.OfdFiledataEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 * 
 */
public interface OfdFiledataMapper extends BaseMapper<OfdFiledataEntity> {

}
