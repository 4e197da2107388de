/*
 * Exposes user-role link records as a Spring service bean; every query and write is inherited from
 * the MyBatis-Plus ServiceImpl over UserRoleMapper.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.synorix.liankong.db.user.entity.UserRoleEntity;
import cn.synorix.liankong.db.user.mapper.UserRoleMapper;
import cn.synorix.liankong.user.sevice.IUserRoleService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class UserRoleServiceImpl extends ServiceImpl<UserRoleMapper, UserRoleEntity> implements IUserRoleService {
}
