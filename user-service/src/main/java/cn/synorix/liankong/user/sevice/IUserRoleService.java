package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.UserRoleEntity;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * <p>
 * 用户与角色表 服务类
 * </p>
 */
public interface IUserRoleService extends IService<UserRoleEntity> {

}
