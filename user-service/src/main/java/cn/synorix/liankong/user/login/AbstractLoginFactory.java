package cn.synorix.liankong.user.login;

import cn.synorix.liankong.user.dto.UserInfo;

/**
 * The login flow of every factory: check the parameter, turn it into an identity, then find the
 * user of that identity (null when there is none).
 */
public abstract class AbstractLoginFactory implements ILoginFactory {

    @Override
    public Boolean check(Object param) {
        return param != null;
    }

    @Override
    public UserInfo handle(Object param) {
        if (!check(param)) {
            return null;
        }
        return info(identify(param));
    }
}
