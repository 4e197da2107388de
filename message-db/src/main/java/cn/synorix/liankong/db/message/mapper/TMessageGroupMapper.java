package cn.synorix.liankong.db.message.mapper;

import cn.synorix.liankong.db.message.entity.TMessageGroupEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 消息分组 Mapper 接口
 * </p>
 */
public interface TMessageGroupMapper extends BaseMapper<TMessageGroupEntity> {

}
