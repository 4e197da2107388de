package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.UserBindEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 用户第三方授权绑定信息表 Mapper 接口
 * </p>
 */
public interface UserBindMapper extends BaseMapper<UserBindEntity> {

}
