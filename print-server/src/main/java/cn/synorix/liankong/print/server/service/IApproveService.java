/*
 * Service contract for ApproveEntity rows, offering only the generic IService operations.
 */
package cn.synorix.liankong.print.server.service;

import cn.synorix.liankong.print.server.entity.ApproveEntity;

import com.baomidou.mybatisplus.extension.service.IService;

public interface IApproveService extends IService<ApproveEntity> {

}
