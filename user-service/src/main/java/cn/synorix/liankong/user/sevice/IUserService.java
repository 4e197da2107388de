package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.UserEntity;
import cn.synorix.liankong.user.dto.UserDTO;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.model.AdminUpdatePasswordModel;
import cn.synorix.liankong.user.model.BindLoginPasswordModel;
import cn.synorix.liankong.user.model.BindUserSocialModel;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.user.model.UpdatePasswordModel;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.user.vo.UserVO;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 用户表 服务类
 * </p>
 */
public interface IUserService extends IService<UserEntity> {

    /**
     * 根据手机号、用户名或者邮箱获取用户信息集合
     *
     * @param userName
     * @return
     */
    UserInfo getUserInfoByUserName(String userName);

    /**
     * 获取用户信息
     *
     * @param userName 用户名
     * @param email    邮箱
     * @param mobile   手机号
     */
    UserModel findUser(String userName, String email, String mobile);

    /**
     * get user info by user's social bind
     *
     * @param socialCode
     * @return
     */
    UserInfo getUserInfoByUserSocialCode(String socialCode);

    /**
     * 手机号注册信息
     *
     * @param mobile mobile User's Mobile
     * @return UserEntity
     */
    UserEntity registerByMobile(String mobile);

    /**
     * 账号密码绑定手机号
     *
     * @return
     */
    Boolean bindUserMobileById(BindLoginPasswordModel bindLoginPasswordModel);

    /**
     * builder userInfo
     *
     * @param user
     * @return
     */
    UserInfo builderUserInfo(UserEntity user);

    /**
     * 绑定三方用户信息
     */
    Boolean bindUserSocial(BindUserSocialModel bindUserSocialModel);

    /**
     * 修改密码
     */
    Boolean updateUserPassword(UpdatePasswordModel updatePasswordModel);

    /**
     * 解绑定手机号
     */
    Boolean unBindPhone(String phone);

    /**
     * 绑定手机号
     */
    Boolean bindPhone(String phone);

    /**
     * 后台管理员新增用户
     *
     * @param user
     * @return
     */
    Boolean saveUser(UserDTO user);

    /**
     * 后台管理员修改用户信息
     *
     * @param user
     * @return
     */
    Boolean updateUser(UserDTO user);

    /**
     *  获取用户组信息
     *
     *  userId:用户id
     */
    List<GroupModel> getUserGroups(Long userId);

    /**
     * 删除用户
     *
     * @param userId 用户id
     * @return boolean
     */
    Boolean removeSystemUserById(Integer userId);

    /**
     * 获取用户信息 vo
     *
     * @param userId 用户id
     * @return UserVO
     */
    UserVO getUserVo(Long userId);

    /**
     * 微信小程序-免密登录
     * @param params
     * @return
     */
    UserInfo userMiniFastLoginInfo(Map<String, Object> params);

    /**
     * 后台管理员修改用户新密码
     *
     * @param adminUpdatePasswordModel
     * @return
     */
    Boolean adminUpdateUserPassword(AdminUpdatePasswordModel adminUpdatePasswordModel);
}
