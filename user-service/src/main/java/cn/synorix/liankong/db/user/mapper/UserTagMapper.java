package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.UserTagEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 用户与标签绑定关联表 Mapper 接口
 * </p>
 */
public interface UserTagMapper extends BaseMapper<UserTagEntity> {

}
