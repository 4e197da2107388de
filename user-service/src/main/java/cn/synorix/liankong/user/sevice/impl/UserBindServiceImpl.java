/*
 * Exposes user bind records as a Spring service bean whose create, read, update and delete calls
 * all come from the MyBatis-Plus base service.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.synorix.liankong.db.user.entity.UserBindEntity;
import cn.synorix.liankong.db.user.mapper.UserBindMapper;
import cn.synorix.liankong.user.sevice.IUserBindService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class UserBindServiceImpl extends ServiceImpl<UserBindMapper, UserBindEntity> implements IUserBindService {
}
