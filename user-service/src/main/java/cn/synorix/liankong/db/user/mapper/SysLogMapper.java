package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.SysLogEntity;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 操作日志表 Mapper 接口
 * </p>
 */
public interface SysLogMapper extends BaseMapper<SysLogEntity> {

}
