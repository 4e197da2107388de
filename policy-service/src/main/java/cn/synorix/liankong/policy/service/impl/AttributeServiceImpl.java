package cn.synorix.liankong.policy.service.impl;

import cn.synorix.liankong.db.policy.entity.AttributeEntity;
import cn.synorix.liankong.db.policy.mapper.AttributeMapper;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 属性集合
 */
@Service
public class AttributeServiceImpl extends ServiceImpl<AttributeMapper, AttributeEntity> {
}
