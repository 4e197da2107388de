package cn.synorix.liankong.db.document.ofd.mapper;

import cn.synorix.liankong.db.document.entity.OfdSignaturesEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 * 
 */
public interface OfdSignaturesMapper extends BaseMapper<OfdSignaturesEntity> {

}
