package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.OrganizationEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 组织机构信息表 Mapper 接口
 * </p>
 */
public interface OrganizationMapper extends BaseMapper<OrganizationEntity> {

}
