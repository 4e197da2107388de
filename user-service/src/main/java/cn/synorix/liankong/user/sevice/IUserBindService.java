package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.UserBindEntity;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * <p>
 * 用户第三方授权绑定信息 服务类
 * </p>
 */
public interface IUserBindService extends IService<UserBindEntity> {

}
