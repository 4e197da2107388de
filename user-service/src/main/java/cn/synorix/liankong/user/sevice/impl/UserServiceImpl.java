/*
 * Manages user accounts: it registers and creates users, finds them, builds login details with
 * role codes, role ids and merged menu permissions, changes passwords, binds and unbinds phones
 * and mini-app identities, and deletes users along with their role and member links. Role, menu,
 * member and group data come from the injected services. Login by social code or mini-app fast
 * login goes to a login factory chosen by type string. Every change to a password, login name or
 * account evicts the "user_details" cache entry keyed by login name, so later lookups reload from
 * the database. Creating and deleting users writes several tables inside one transaction.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.PhoneUtil;
import cn.hutool.core.util.StrUtil;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.user.entity.MemberEntity;
import cn.synorix.liankong.db.user.entity.MemberGroupEntity;
import cn.synorix.liankong.db.user.entity.RoleEntity;
import cn.synorix.liankong.db.user.entity.UserBindEntity;
import cn.synorix.liankong.db.user.entity.UserEntity;
import cn.synorix.liankong.db.user.entity.UserRoleEntity;
import cn.synorix.liankong.db.user.mapper.UserMapper;
import cn.synorix.liankong.user.dto.UserDTO;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.exception.UserException;
import cn.synorix.liankong.user.login.ILoginFactory;
import cn.synorix.liankong.user.login.LoginTypeEnum;
import cn.synorix.liankong.user.model.AdminUpdatePasswordModel;
import cn.synorix.liankong.user.model.BindLoginPasswordModel;
import cn.synorix.liankong.user.model.BindUserSocialModel;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.user.model.RoleModel;
import cn.synorix.liankong.user.model.UpdatePasswordModel;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.user.sevice.IGroupService;
import cn.synorix.liankong.user.sevice.IMemberGroupService;
import cn.synorix.liankong.user.sevice.IMemberService;
import cn.synorix.liankong.user.sevice.IMenuService;
import cn.synorix.liankong.user.sevice.IRoleService;
import cn.synorix.liankong.user.sevice.IUserBindService;
import cn.synorix.liankong.user.sevice.IUserRoleService;
import cn.synorix.liankong.user.sevice.IUserService;
import cn.synorix.liankong.user.vo.MenuVO;
import cn.synorix.liankong.user.vo.UserVO;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户服务
 *
 */
@Service
public class UserServiceImpl extends ServiceImpl<UserMapper, UserEntity> implements IUserService {
    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);


    /**
     * Spring fills this map with every ILoginFactory bean keyed by bean name, so a type string
     * passed to the lookup methods must equal a bean name; an unknown type gets null back.
     */
    @Autowired
    private Map<String, ILoginFactory> loginFactoryMap;

    /**
     * Holds two caches used here: "user_details", keyed by login name, and "mini_openId", which
     * keeps mini-app identities until they are bound.
     */
    @Autowired
    private CacheManager cacheManager;

    @Autowired
    private IUserBindService userBindService;

    @Autowired
    private PasswordEncoder passwordEncoder;


    @Autowired
    private IUserRoleService userRoleService;


    @Autowired
    private IMenuService menuService;

    @Autowired
    private IRoleService roleService;

    @Autowired
    private IGroupService groupService;


    @Autowired
    private IMemberService memberService;

    @Autowired
    private IMemberGroupService memberGroupService;

    @Override
    public UserInfo getUserInfoByUserName(String username) {
        // Matches on login name only; a name with no row gives null, not an exception.
        UserEntity userEntity = this.getOne(Wrappers.<UserEntity>query().lambda().eq(UserEntity::getLoginName, username));
        if (userEntity != null) {
            return builderUserInfo(userEntity);
        }
        return null;
    }


    @Override
    public UserModel findUser(String loginName, String email, String phoneNumber) {
        // Each non-blank argument adds an equality test joined by AND; if all three are blank
        // there is no filter, and MyBatis-Plus getOne throws when more than one row matches.
        LambdaQueryWrapper<UserEntity> lambda = Wrappers.<UserEntity>query().lambda();
        if (StrUtil.isNotBlank(loginName)) {
            lambda = lambda.eq(UserEntity::getLoginName, loginName);
        }
        if (StrUtil.isNotBlank(email)) {
            lambda = lambda.eq(UserEntity::getEmailAddress, email);
        }
        if (StrUtil.isNotBlank(phoneNumber)) {
            lambda = lambda.eq(UserEntity::getPhoneNumber, phoneNumber);
        }
        UserEntity one = this.getOne(lambda);
        if (one != null) {
            UserModel userModel = new UserModel();
            // The password hash and salt are left out, so the returned model never carries
            // credentials.
            BeanUtil.copyProperties(one, userModel, "loginPassword", "salt");
            return userModel;
        }
        return null;
    }

    @Override
    public UserInfo getUserInfoByUserSocialCode(String loginStr) {
        // The code is "type@principal": "wx@abc" gives type "wx" and principal "abc"; with extra
        // '@' parts only the first two pieces are used, and a string with no '@' throws
        // ArrayIndexOutOfBoundsException.
        String[] split = loginStr.split("@");
        String type = split[0];
        String principal = split[1];
        return loginFactoryMap.get(type).handle(principal);
    }

    /**
     * 注册用户
     *
     * @param mobile 手机号
     * @return 用户信息
     */
    @Override
    @Transactional
    public UserEntity registerByMobile(String mobile) {
        // The mobile number serves as phone, display name and login name, and the account starts
        // unlocked with login dates set to now.
        UserEntity userEntity = UserEntity.builder().phoneNumber(mobile).name(mobile)
                .loginName(mobile).version(UserEntity.CURRENT_VERSION)
                .locked(UserEntity.UNLOCK_STATUS).lastLoginDate(LocalDateTime.now())
                .loginDate(LocalDateTime.now()).createDate(LocalDateTime.now()).build();
        // save fills in the generated id, which the member row below needs; if the member insert
        // throws, the transaction also rolls back the user row, and a false save returns null.
        if (this.save(userEntity)) {
            MemberEntity member = MemberEntity.builder().organizationId(1).userId(userEntity.getId())
                    .joinDate(LocalDateTime.now()).build();
            memberService.save(member);
            return userEntity;
        }
        return null;
    }

    @Override
    public Boolean bindUserMobileById(BindLoginPasswordModel bindLoginPasswordModel) {
        // Acts on the logged-in user, not on any id in the model; the given password is encoded
        // and replaces the stored hash.
        Long userId = SecurityUtils.getUser().getId();
        String password = bindLoginPasswordModel.getPassword();
        Cache cache = cacheManager.getCache("user_details");
        UserEntity userEntity = this.getById(userId);
        if (userEntity == null) {
            throw new UserException("用户不存在");
        }

        String encode = passwordEncoder.encode(password);
        userEntity.setLoginPassword(encode);
        assert cache != null;
        // Eviction stops a cached copy of the details from keeping the old hash.
        cache.evictIfPresent(userEntity.getLoginName());
        return this.updateById(userEntity);
    }

    @Override
    public UserInfo builderUserInfo(UserEntity userEntity) {
        UserModel user = new UserModel();
        // Unlike findUser, this copy keeps every field, password hash included.
        BeanUtil.copyProperties(userEntity, user);
        UserInfo userInfo = new UserInfo();
        userInfo.setUser(user);
        List<RoleEntity> roles = roleService.findRolesByUserId(userEntity.getId());
        // Ids and codes are read from the same list, so roleNames[i] and roles[i] describe the
        // same role.
        List<Integer> roleIdLists = roles.stream().map(RoleEntity::getId).collect(Collectors.toList());
        List<String> roleCodeNames = roles.stream().map(RoleEntity::getCode).collect(Collectors.toList());
        userInfo.setRoleNames(ArrayUtil.toArray(roleCodeNames, String.class));
        userInfo.setRoles(ArrayUtil.toArray(roleIdLists, Integer.class));
        // A set merges permissions shared by several roles: if role 1 has menus "a","b" and role 2
        // has "b" and "", the result is {"a","b"}; the array order is not fixed.
        Set<String> permissions = new HashSet<>();

        roleIdLists.forEach(roleId -> {
            // isNotEmpty drops null and "" permissions but keeps whitespace-only strings.
            List<String> permissionList = menuService.findMenuByRoleId(roleId).stream().filter(menuVo -> StringUtils.isNotEmpty(menuVo.getPermission())).map(MenuVO::getPermission)
                    .collect(Collectors.toList());
            permissions.addAll(permissionList);
        });
        userInfo.setPermissions(ArrayUtil.toArray(permissions, String.class));
        return userInfo;
    }

    @Override
    public Boolean bindUserSocial(BindUserSocialModel bindUserSocialModel) {
        String type = bindUserSocialModel.getType();
        String headImgUrl = bindUserSocialModel.getHeadImgUrl();
        String nickname = bindUserSocialModel.getNickname();
        String identify = bindUserSocialModel.getIdentify();
        Long userId = SecurityUtils.getUser().getId();

        // At most one binding per user and type; a second attempt is refused with an exception.
        UserBindEntity userBind = userBindService.getOne(
                Wrappers.<UserBindEntity>query().lambda()
                        .eq(UserBindEntity::getUserId, userId).eq(UserBindEntity::getType, type));
        if (userBind != null) {
            log.error("userId:{} type:{} already bind", userId, type);
            throw new UserException("用户信息已绑定");
        }
        // Only the mini-app type is handled; any other type, or a missing "mini_openId" cache,
        // returns false without saving.
        if (LoginTypeEnum.MINI_APP.getType().equals(type)) {
            Cache cache = cacheManager.getCache("mini_openId");
            if (cache != null) {
                // The cache holds two entries per identify: identify maps to openId, and identify
                // + ":" + openId maps to unionId; with identify "k" and openId "o" the second key
                // is "k:o".
                String openId = cache.get(identify, String.class);
                String unionId = cache.get(identify + ":" + openId, String.class);
                if (StrUtil.isBlank(unionId)) {
                    unionId = "";
                }
                if (StrUtil.isBlank(openId)) {
                    throw new UserException("未能找到绑定的openId");
                }
                UserBindEntity userBindEntity = UserBindEntity.builder().userId(userId)
                        .unionId(unionId).nickname(nickname).headImgUrl(headImgUrl)
                        .type(LoginTypeEnum.MINI_APP.getType()).openId(openId).createDate(LocalDateTime.now())
                        .build();
                // Both entries are evicted once the binding is built, so the same identify cannot
                // be bound again.
                cache.evictIfPresent(identify);
                cache.evictIfPresent(identify + ":" + openId);
                log.info("userId:{} type:{} bind success", userId, type);
                return userBindService.save(userBindEntity);

            }
        }
        return false;
    }

    /**
     * 修改用户密码
     *
     * @param updatePasswordModel 修改密码参数
     * @return true or false
     */
    @Override
    public Boolean updateUserPassword(UpdatePasswordModel updatePasswordModel) {
        Long id = SecurityUtils.getUser().getId();

        UserEntity userEntity = this.getById(id);
        if (userEntity == null) {
            throw new UserException("用户不存在");
        }
        String oldPassword = updatePasswordModel.getOldPassword();

        String loginPassword = userEntity.getLoginPassword();
        // Only users who already have a password can change it; the old one must match the stored
        // hash through the encoder.
        if (StrUtil.isNotBlank(loginPassword)) {
            // 判断旧密码是否对得上
            boolean matches = passwordEncoder.matches(oldPassword, loginPassword);
            if (!matches) {
                throw new UserException("密码不正确");
            }
            userEntity.setLoginPassword(passwordEncoder.encode(updatePasswordModel.getNewPassword()));
            // Same eviction as in adminUpdateUserPassword, so later lookups see the new password.
            cacheManager.getCache("user_details").evictIfPresent(userEntity.getLoginName());
            return this.updateById(userEntity);
        } else {
            throw new RuntimeException("用户没有密码请绑定");
        }


    }

    /**
     * 管理员修改用户密码
     *
     * @param updatePasswordModel 密码对象
     * @return true or false
     */
    @Override
    public Boolean adminUpdateUserPassword(AdminUpdatePasswordModel updatePasswordModel) {
        // Admin path: no old password is checked, the target comes from the model rather than the
        // logged-in user, and eviction runs before the new hash is stored.
        Long userId = updatePasswordModel.getUserId();
        Cache cache = cacheManager.getCache("user_details");
        String newPassword = updatePasswordModel.getNewPassword();
        UserEntity userEntity = this.getById(userId);
        if (userEntity == null) {
            throw new UserException("用户不存在");
        }

        assert cache != null;
        cache.evictIfPresent(userEntity.getLoginName());
        userEntity.setLoginPassword(passwordEncoder.encode(newPassword));
        return this.updateById(userEntity);
    }


    /**
     * 解绑当前用户
     *
     * @param phone 手机号
     * @return true or false
     */
    @Override
    public Boolean unBindPhone(String phone) {
        Long id = SecurityUtils.getUser().getId();
        UserEntity userEntity = this.getById(id);

        // Unbinding is refused unless the user has both a password and a login name.
        if (StrUtil.isBlank(userEntity.getLoginPassword()) || StrUtil.isBlank(userEntity.getLoginName())) {
            throw new RuntimeException("请先绑定登录密码");
        }
        String phoneNumber = userEntity.getPhoneNumber();
        if (!StrUtil.equals(phone, phoneNumber)) {
            throw new RuntimeException("用户手机号不匹配");
        }
        // Cleared to an empty string, which bindPhone treats as "no phone" because its check is
        // isNotBlank.
        userEntity.setPhoneNumber("");
        return this.updateById(userEntity);
    }

    @Override
    public Boolean bindPhone(String phone) {

        // The number must not belong to any user, the current one included, and the current user's
        // phone must be blank before it is set.
        UserModel user = this.findUser(null, null, phone);
        if (user != null) {
            throw new UserException("手机号已存在");
        }
        Long id = SecurityUtils.getUser().getId();

        UserEntity userEntity = this.getById(id);
        String phoneNumber = userEntity.getPhoneNumber();
        if (StrUtil.isNotBlank(phoneNumber)) {
            throw new UserException("手机号未解绑，请先解绑");
        }
        userEntity.setPhoneNumber(phone);
        log.info("用户id {}，绑定手机号phone: {}", id, phone);
        return this.updateById(userEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean saveUser(UserDTO userDTO) {
        String newpassword = userDTO.getNewpassword();
        String loginName = userDTO.getLoginName();
        // Checks run before any write: unique login name, a password given, then, if a phone is
        // supplied, a valid mobile format and a unique number.
        UserModel dbEqualsUserName = findUser(loginName, null, null);
        if (dbEqualsUserName != null) {
            throw new UserException("用户名称重复");
        }
        if (StrUtil.isBlank(newpassword)) {
            throw new UserException("请分配用户密码");
        }
        if (!StrUtil.isBlank(userDTO.getPhoneNumber())) {
            if (!PhoneUtil.isMobile(userDTO.getPhoneNumber())) {
                throw new UserException("非法手机号");
            }
            UserModel user = findUser(null, null, userDTO.getPhoneNumber());
            if (user != null) {
                throw new UserException("用户手机号重复");
            }
        }
        UserEntity userEntity = new UserEntity();

        BeanUtil.copyProperties(userDTO, userEntity);
        // These values are set after the bean copy, so anything the DTO carried for lock state,
        // version, creation date or password is replaced.
        userEntity.setLocked(UserEntity.UNLOCK_STATUS);
        userEntity.setVersion(UserEntity.CURRENT_VERSION);
        userEntity.setCreateDate(LocalDateTime.now());
        userEntity.setLoginPassword(passwordEncoder.encode(userDTO.getNewpassword()));
        List<Integer> roleIds = userDTO.getRole();

        // insert fills userEntity's id, which is then used for the member row, the role links and
        // the DTO.
        baseMapper.insert(userEntity);

        MemberEntity member = MemberEntity.builder().organizationId(1).userId(userEntity.getId())
                .joinDate(LocalDateTime.now()).build();
        memberService.save(member);
        // The second argument joins the ids with "_": [3, 5] gives "3_5"; only roles the service
        // returns get user-role rows.
        List<RoleModel> rolesByRoleIds = roleService.findRolesByRoleIds(roleIds, CollUtil.join(roleIds, "_"));
        if (!CollectionUtil.isEmpty(rolesByRoleIds)) {
            List<UserRoleEntity> userRoleEntityList = rolesByRoleIds.stream().map(roleModel -> {
                UserRoleEntity userRoleEntity = new UserRoleEntity();
                userRoleEntity.setUserId(userEntity.getId());
                userRoleEntity.setRoleId(roleModel.getId());
                return userRoleEntity;
            }).collect(Collectors.toList());
            userRoleService.saveBatch(userRoleEntityList);
        }
        log.info("新增用户成功：id {}", userEntity.getId());
        // The new id is written back into the caller's DTO.
        userDTO.setId(userEntity.getId());
        return true;
    }

    /**
     * The "user_details" entry for the DTO's login name is evicted after the method returns
     * normally; rollbackFor Exception also rolls back on checked exceptions.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "user_details", key = "#userDTO.loginName")
    public Boolean updateUser(UserDTO userDTO) {
        UserEntity userEntity = new UserEntity();
        BeanUtil.copyProperties(userDTO, userEntity);
        String loginName = userEntity.getLoginName();
        UserModel dbEqualsUserName = findUser(loginName, null, null);
        // A matching row for the user's own id is allowed; the same rule applies to the phone
        // check below.
        if (dbEqualsUserName != null && !dbEqualsUserName.getId().equals(userEntity.getId())) {
            throw new UserException("用户名称重复");
        }
        if (userDTO.getId() == null) {
            throw new UserException("用户id不能为空");
        }
        // A blank password leaves the hash untouched; a non-blank one is encoded before the
        // update.
        if (StrUtil.isNotBlank(userDTO.getLoginPassword())) {
            userEntity.setLoginPassword(passwordEncoder.encode(userDTO.getLoginPassword()));
        }
        if (!StrUtil.isBlank(userDTO.getPhoneNumber())) {
            if (!PhoneUtil.isMobile(userDTO.getPhoneNumber())) {
                throw new UserException("非法手机号");
            }
            UserModel user = findUser(null, null, userDTO.getPhoneNumber());
            if (user != null && !user.getId().equals(userEntity.getId())) {
                throw new UserException("用户手机号重复");
            }
        }
        // createDate is overwritten with the current time on every update.
        userEntity.setCreateDate(LocalDateTime.now());
        this.updateById(userEntity);
        // Roles are replaced, not merged: all of the user's links are deleted, then links are
        // re-created only for roles found, so an empty or unknown role list leaves the user with
        // none.
        userRoleService.remove(Wrappers.<UserRoleEntity>update().lambda().eq(UserRoleEntity::getUserId, userDTO.getId()));
        List<Integer> roleIds = userDTO.getRole();
        List<RoleModel> rolesByRoleIds = roleService.findRolesByRoleIds(roleIds, CollUtil.join(roleIds, "_"));
        if (!CollectionUtil.isEmpty(rolesByRoleIds)) {
            List<UserRoleEntity> userRoleEntityList = rolesByRoleIds.stream().map(roleModel -> {
                UserRoleEntity userRoleEntity = new UserRoleEntity();
                userRoleEntity.setUserId(userEntity.getId());
                userRoleEntity.setRoleId(roleModel.getId());
                return userRoleEntity;
            }).collect(Collectors.toList());
            userRoleService.saveBatch(userRoleEntityList);
        }
        return true;
    }

    @Override
    public List<GroupModel> getUserGroups(Long userId) {
        // Delegates to the group service.
        return groupService.findUserGroups(userId);
    }

    /**
     * 通过ID删除用户
     *
     * @param userId ID
     * @return true、false
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean removeSystemUserById(Integer userId) {
        // The deleted user's cached login details are evicted too, so they no longer log in.
        UserEntity userEntity = this.getById(userId);
        if (userEntity != null) {
            cacheManager.getCache("user_details").evictIfPresent(userEntity.getLoginName());
        }
        //1. 删除用户角色关系
        userRoleService.remove(Wrappers.<UserRoleEntity>update().lambda().eq(UserRoleEntity::getUserId, userId));
        //2 删除用户组关系
        List<MemberEntity> list = memberService.list(Wrappers.<MemberEntity>query().lambda()
                .eq(MemberEntity::getUserId, userId));
        if (!CollectionUtil.isEmpty(list)) {
            List<Long> collect = list.stream().map(MemberEntity::getId).collect(Collectors.toList());
            // Member-group rows must go before the members, because the member ids used to find
            // them come from the member rows.
            memberGroupService.remove(Wrappers.<MemberGroupEntity>query().lambda()
                    .in(MemberGroupEntity::getMemberId, collect));
            memberService.removeByIds(collect);
        }
        return this.removeById(userId);
    }

    /**
     * 查询用户信息
     *
     * @param userId id
     * @return userVo
     */
    @Override
    public UserVO getUserVo(Long userId) {
        // A custom mapper query builds the view object; the result may be null.
        return baseMapper.findUserVoByUserId(userId);
    }

    @Override
    public UserInfo userMiniFastLoginInfo(Map<String, Object> params) {
        // Hands the raw parameter map to the factory registered under the MINI_FAST type string.
        return loginFactoryMap.get(LoginTypeEnum.MINI_FAST.getType()).handle(params);
    }


}
