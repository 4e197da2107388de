/*
 * MyBatis-Plus mapper for AgentEntity; every query comes from BaseMapper.
 */
package cn.synorix.liankong.print.server.mapper;

import cn.synorix.liankong.print.server.entity.AgentEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface AgentMapper extends BaseMapper<AgentEntity> {

}
