package cn.synorix.liankong.db.message.mapper;

import cn.synorix.liankong.db.message.entity.TMailConfigEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 邮箱配置 Mapper 接口
 * </p>
 */
public interface TMailConfigMapper extends BaseMapper<TMailConfigEntity> {

}
