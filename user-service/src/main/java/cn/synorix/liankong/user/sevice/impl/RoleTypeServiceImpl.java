package cn.synorix.liankong.user.sevice.impl;

import cn.synorix.liankong.db.user.entity.RoleTypeEntity;
import cn.synorix.liankong.db.user.mapper.RoleTypeMapper;
import cn.synorix.liankong.user.sevice.IRoleTypeService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

/**
 * @description: 角色类型服务
 */
@Service
public class RoleTypeServiceImpl extends ServiceImpl<RoleTypeMapper, RoleTypeEntity> implements IRoleTypeService {
}
