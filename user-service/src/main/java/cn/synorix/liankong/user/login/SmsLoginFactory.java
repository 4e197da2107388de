/*
 * SMS login whose identity is the mobile number itself. info finds the user by that phone,
 * registers one when absent, and returns a UserInfo holding only the user model copied from the
 * entity.
 */
package cn.synorix.liankong.user.login;

import cn.hutool.core.bean.BeanUtil;
import cn.synorix.liankong.db.user.entity.UserEntity;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.user.sevice.IUserService;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Component("sms")
@Slf4j
@RequiredArgsConstructor
public class SmsLoginFactory extends AbstractLoginFactory {


    private final IUserService userService;


    @Override
    public String identify(Object mobile) {
        // The mobile is passed on unchanged. No verification happens in this method.
        return mobile.toString();
    }

    @Override
    public UserInfo info(Object identify) {
        UserEntity userEntity = userService.getOne(Wrappers.<UserEntity>query().lambda().eq(UserEntity::getPhoneNumber, identify));
        if (userEntity == null) {
            // If registerByMobile returns null, the method returns null, so callers must cope with
            // a missing user.
            userEntity = userService.registerByMobile(identify.toString());
            if (userEntity != null) {
                UserModel user = new UserModel();
                BeanUtil.copyProperties(userEntity, user);
                return UserInfo.builder().user(user).build();
            }
            return null;
        } else {
            // Only the copied UserModel is set on the UserInfo. Its other fields stay unset.
            UserModel user = new UserModel();
            BeanUtil.copyProperties(userEntity, user);
            return UserInfo.builder().user(user).build();
        }
    }
}
