/*
 * WeChat mini-program login by openId. identify exchanges the login code for an openId through the
 * WeChat API and caches it under the code. info returns the user bound to that openId.
 */
package cn.synorix.liankong.user.login;

import cn.synorix.liankong.db.user.entity.UserBindEntity;
import cn.synorix.liankong.db.user.entity.UserEntity;
import cn.synorix.liankong.sns.api.MPRestAPI;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.sevice.IUserBindService;
import cn.synorix.liankong.user.sevice.IUserService;
import cn.synorix.liankong.web.message.Response;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Component;

/**
 * 微信小程序登录
 */
@Component("mini")
@Slf4j
@RequiredArgsConstructor
public class MiniLoginFactory extends AbstractLoginFactory {


    private final IUserService userService;
    private final IUserBindService userBindService;
    private final CacheManager cacheManager;
    private final MPRestAPI mpRestAPI;

    @Override
    public String identify(Object code) {
        // Reads the lowercase "openid" key. Null data or a missing key throws
        // NullPointerException, which is not caught here.
        Response response = mpRestAPI.updateSessionKey(code.toString());
        Map<String, Object> model = (Map<String, Object>) response.getData();
        String openId = model.get("openid").toString();
        // The cache is optional: without a "mini_openId" cache the openId is still returned, just
        // not stored under the code.
        Cache cache = cacheManager.getCache("mini_openId");
        if (cache != null) {
            cache.put(code, openId);
        }
        return openId;
    }

    @Override
    public UserInfo info(Object openId) {
        UserBindEntity userBind = userBindService.getOne(Wrappers.<UserBindEntity>query().lambda().eq(UserBindEntity::getType, LoginTypeEnum.MINI_APP.getType()).eq(UserBindEntity::getOpenId, openId));
        if (userBind != null) {
            Long userId = userBind.getUserId();
            UserEntity userEntity = userService.getById(userId);
            return userService.builderUserInfo(userEntity);
        }
        // Unlike the quick login, an unbound openId yields null and no user or binding is created.
        return null;
    }

}
