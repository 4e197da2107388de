package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.MemberEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 组织成员表 Mapper 接口
 * </p>
 */
public interface MemberMapper extends BaseMapper<MemberEntity> {

}
