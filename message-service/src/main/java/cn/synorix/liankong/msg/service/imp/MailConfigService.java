/*
 * CRUD service for mail config rows. Every method is inherited from MyBatis-Plus ServiceImpl over
 * TMailConfigMapper.
 */
package cn.synorix.liankong.msg.service.imp;

import cn.synorix.liankong.db.message.entity.TMailConfigEntity;
import cn.synorix.liankong.db.message.mapper.TMailConfigMapper;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class MailConfigService extends ServiceImpl<TMailConfigMapper, TMailConfigEntity> {
}
