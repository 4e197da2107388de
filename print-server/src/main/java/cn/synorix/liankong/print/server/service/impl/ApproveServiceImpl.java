/*
 * Spring service for print applications with no code of its own: all CRUD, such as the save and
 * getById the tests use, is inherited from MyBatis-Plus ServiceImpl over ApproveMapper.
 */
package cn.synorix.liankong.print.server.service.impl;

import cn.synorix.liankong.print.server.entity.ApproveEntity;
import cn.synorix.liankong.print.server.mapper.ApproveMapper;
import cn.synorix.liankong.print.server.service.IApproveService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class ApproveServiceImpl extends ServiceImpl<ApproveMapper, ApproveEntity> implements IApproveService {

}
