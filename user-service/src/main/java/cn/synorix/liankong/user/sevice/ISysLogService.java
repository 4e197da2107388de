package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.SysLogEntity;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * <p>
 * 操作日志表 服务类
 * </p>
 */
public interface ISysLogService extends IService<SysLogEntity> {

}
