/*
 * MyBatis-Plus mapper for ApproveEntity; every query comes from BaseMapper.
 */
package cn.synorix.liankong.print.server.mapper;

import cn.synorix.liankong.print.server.entity.ApproveEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface ApproveMapper extends BaseMapper<ApproveEntity> {

}
