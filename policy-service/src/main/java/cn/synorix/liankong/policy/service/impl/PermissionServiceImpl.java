package cn.synorix.liankong.policy.service.impl;

import cn.synorix.liankong.db.policy.entity.PermissionEntity;
import cn.synorix.liankong.db.policy.mapper.PermissionMapper;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 权限
 */
@Service
public class PermissionServiceImpl extends ServiceImpl<PermissionMapper, PermissionEntity> {
}
