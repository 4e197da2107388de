/*
 * Spring service exposing MyBatis-Plus generic CRUD for ShareResourceInfoEntity through
 * ShareResourceInfoMapper; it adds no methods of its own.
 */
package cn.synorix.liankong.share.service;

import cn.synorix.liankong.db.share.entity.ShareResourceInfoEntity;
import cn.synorix.liankong.db.share.mapper.ShareResourceInfoMapper;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class ShareResourceInfoService extends ServiceImpl<ShareResourceInfoMapper, ShareResourceInfoEntity> {
}
