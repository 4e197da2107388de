package cn.synorix.liankong.user.sevice.impl;

import cn.synorix.liankong.db.user.entity.UserTagEntity;
import cn.synorix.liankong.db.user.mapper.UserTagMapper;
import cn.synorix.liankong.user.sevice.IUserTagService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户标签表 服务实现类
 * </p>
 *
 */
@Service
public class UserTagServiceImpl extends ServiceImpl<UserTagMapper, UserTagEntity> implements IUserTagService {

}
