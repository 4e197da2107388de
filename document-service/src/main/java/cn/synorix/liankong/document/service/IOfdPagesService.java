package cn.synorix.liankong.document.service;

import cn.synorix.liankong.db.document.entity.OfdPagesEntity;

import com.baomidou.mybatisplus.extension.service.IService;

/**
 * <p>
 * ofd页面 服务类
 * </p>
 *
 */
public interface IOfdPagesService extends IService<OfdPagesEntity> {

}
