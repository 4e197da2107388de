/*
 * WeChat mini-program quick login keyed by phone. identify asks the WeChat API for the openId and
 * phone number and joins them into one string. info splits that string and reuses an existing
 * binding for the openId. Otherwise it finds or registers the user by phone and stores a new
 * binding.
 */
package cn.synorix.liankong.user.login;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;
import cn.synorix.liankong.db.user.entity.UserBindEntity;
import cn.synorix.liankong.db.user.entity.UserEntity;
import cn.synorix.liankong.sns.api.MPRestAPI;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.exception.UserException;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.user.sevice.IUserBindService;
import cn.synorix.liankong.user.sevice.IUserService;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;

/**
 * @description 微信小程序快速登录
 */
@Component("fast")
@Slf4j
@RequiredArgsConstructor
public class MiniFastLoginFactory extends AbstractLoginFactory {


    private final IUserService userService;
    private final IUserBindService userBindService;
    private final CacheManager cacheManager;
    private final MPRestAPI mpRestAPI;

    @Override
    public String identify(Object map) {
        Map<String, String> params = (Map<String, String>) map;
        // Every failure inside is caught and rethrown as a UserException with the cause's message
        // appended. This covers the UserException for a non-OK code and a NullPointerException
        // when openId or phoneNumber is missing.
        try {
            Response response = mpRestAPI.getUserPhoneNumber(params);
            if (response.getCode() != ResponseBuilder.VALUE_OK) {
                throw new UserException("微信获取用户信息失败");
            }
            Map<String, Object> model = (Map<String, Object>) response.getData();
            String openId = model.get("openId").toString();
            String phone = model.get("phoneNumber").toString();
            // Example: openId "oAbc" and phone "13800000000" give "oAbc@13800000000", which info
            // splits back into its two parts.
            return openId + "@" + phone;
        } catch (Exception e) {
            throw new UserException("微信获取用户信息失败" + e.getMessage());
        }
    }

    @Override
    public UserInfo info(Object identify) {
        String[] split = StrUtil.split(identify.toString(), "@");
        String openId = split[0];
        String phoneNumber = split[1];
        // The lookup uses the MINI_APP type, so bindings created by the plain mini login are found
        // here too.
        UserBindEntity userBind = userBindService.getOne(Wrappers.<UserBindEntity>query().lambda().eq(UserBindEntity::getType, LoginTypeEnum.MINI_APP.getType()).eq(UserBindEntity::getOpenId, openId));
        if (userBind != null) {
            Long userId = userBind.getUserId();
            UserEntity userEntity = userService.getById(userId);
            // A bound user gets full info from builderUserInfo, while the phone path below returns
            // only the copied user model.
            return userService.builderUserInfo(userEntity);
        } else {
            UserInfo user = handlerPhoneNumberLogin(phoneNumber);
            Long userId = user.getUser().getId();
            // Links the openId to the user found or registered by phone. unionId, nickname and
            // avatar URL stay empty because identify extracts only openId and phone.
            UserBindEntity userBindEntity = UserBindEntity
                    .builder()
                    .userId(userId)
                    .unionId("")
                    .nickname("")
                    .headImgUrl("")
                    .type(LoginTypeEnum.MINI_APP.getType())
                    .openId(openId)
                    .createDate(LocalDateTime.now())
                    .build();
            userBindService.save(userBindEntity);
            return user;
        }
    }


    /**
     * Finds the user by phone and registers one when none exists. It returns null only if
     * registration yields null, otherwise a UserInfo holding a UserModel copied from the entity.
     */
    private UserInfo handlerPhoneNumberLogin(String phoneNumber) {
        UserEntity userEntity = userService.getOne(Wrappers.<UserEntity>query().lambda().eq(UserEntity::getPhoneNumber, phoneNumber));
        if (userEntity == null) {
            userEntity = userService.registerByMobile(phoneNumber.toString());
            if (userEntity != null) {
                UserModel user = new UserModel();
                BeanUtil.copyProperties(userEntity, user);
                return UserInfo.builder().user(user).build();
            }
            return null;
        } else {
            UserModel user = new UserModel();
            BeanUtil.copyProperties(userEntity, user);
            return UserInfo.builder().user(user).build();
        }
    }


}
