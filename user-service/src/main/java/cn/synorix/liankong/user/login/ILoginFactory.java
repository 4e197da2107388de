package cn.synorix.liankong.user.login;

import cn.synorix.liankong.user.dto.UserInfo;

/**
 * 登录接口
 */
public interface ILoginFactory {

    /**
     * 登录之前的校验
     */
    Boolean check(Object param);

    /**
     * 获得用户身份
     */
    String identify(Object param);


    /**
     * 通过身份获取用户信息
     */
    UserInfo info(Object identify);

    /**
     * 处理登录结果
     */
    UserInfo handle(Object param);
}
