package cn.synorix.liankong.policy.service.impl;

import cn.synorix.liankong.db.policy.entity.TargetAuthEntity;
import cn.synorix.liankong.db.policy.mapper.TargetAuthMapper;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 目标权限关联
 */
@Service
public class TargetAuthServiceImpl extends ServiceImpl<TargetAuthMapper, TargetAuthEntity> {
}
