package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.user.model.UserModel;

import java.util.List;
import java.util.Map;

/**
 * 用户相关方法
 */
public interface UserService {

    /**
     * 添加用户
     *
     * @param user 用户信息
     */
    public UserModel saveUser(UserModel user);

    /**
     * 通过id获取user
     *
     * @param userId
     * @return
     */
    UserModel findUserById(Integer userId);

    /**
     * 通过手机号和国家码查询user
     *
     * @param phone
     * @param countryCode
     * @return
     */
    UserModel findUserByPhoneNumber(String phone, Integer countryCode);

    /**
     * 更新用户信息
     *
     * @param user
     * @return
     */
    int updateUserInfo(UserModel user);

    /**
     * 获取用户信息
     *
     * @param userName 用户名
     * @param password 密码
     * @param mobile   手机号
     */
    UserModel findUser(String userName, String password, String mobile);

    /***
     *  通过id查询user
     */
    Map<Long, UserModel> findUserByIds(List<Long> ids);

    /***
     *  通过用户名模糊查询user
     */
    List<UserModel> findUserListByName(List<Long> ids, Map<String, Object> map);

    /**
     * 重置用户的密码
     *
     * @param userName
     * @param password
     * @return
     */
    int resetPassword(String userName, String password);

    /**
     * Separate from updateUserInfo, though both take a UserModel and return an int.
     */
    int resetUserInfo(UserModel user);

    /**
     * Takes only the new phone number; no user id is passed in.
     */
    int resetPhone(String newPhone);

    /**
     * Declares a checked Exception, so every caller must catch or rethrow it.
     */
    List<UserModel> findUserByName(String userName) throws Exception;

    /**
     * 获取当前用户信息
     */
    Map<String, Object> getCurrentUserInfo();
}
