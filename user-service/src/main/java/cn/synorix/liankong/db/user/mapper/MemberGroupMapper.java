package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.MemberGroupEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 成员与群组关联表 Mapper 接口
 * </p>
 */
public interface MemberGroupMapper extends BaseMapper<MemberGroupEntity> {

}
