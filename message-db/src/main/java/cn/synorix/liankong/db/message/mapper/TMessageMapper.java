package cn.synorix.liankong.db.message.mapper;

import cn.synorix.liankong.db.message.entity.TMessageEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 消息 Mapper 接口
 * </p>
 */
public interface TMessageMapper extends BaseMapper<TMessageEntity> {

}
