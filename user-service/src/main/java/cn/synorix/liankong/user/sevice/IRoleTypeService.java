package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.RoleTypeEntity;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * <p>
 * 角色类别表 服务类
 * </p>
 */
public interface IRoleTypeService extends IService<RoleTypeEntity> {

}
