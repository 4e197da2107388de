/*
 * Gives system log records the generic MyBatis-Plus CRUD operations through the base service,
 * adding no methods of its own, as a Spring bean.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.synorix.liankong.db.user.entity.SysLogEntity;
import cn.synorix.liankong.db.user.mapper.SysLogMapper;
import cn.synorix.liankong.user.sevice.ISysLogService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class SysLogServiceImpl extends ServiceImpl<SysLogMapper, SysLogEntity> implements ISysLogService {
}
