package cn.synorix.liankong.db.message.mapper;

import cn.synorix.liankong.db.message.entity.TMessageContentEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 消息内容 Mapper 接口
 * </p>
 */
public interface TMessageContentMapper extends BaseMapper<TMessageContentEntity> {

}
