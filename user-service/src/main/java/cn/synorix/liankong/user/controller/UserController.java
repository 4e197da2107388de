/*
 * Exposes user management over REST under user: reading the logged-in user, creating, updating and
 * deleting system users, internal lookups used at login and by other services, binding of phone,
 * login name and social accounts, password changes, and a paged search. Nearly every handler hands
 * its input to IUserService and wraps the result with ResponseBuilder; the controller itself only
 * builds the search query and strips the password and salt from entities it turns into models.
 * Handlers marked Inner serve calls between services, and the user edit operations require the
 * sys_user_edit authority.
 */
package cn.synorix.liankong.user.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.synorix.liankong.common.log.annotation.SysLog;
import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.user.entity.UserEntity;
import cn.synorix.liankong.user.dto.UserDTO;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.exception.UserException;
import cn.synorix.liankong.user.model.AdminUpdatePasswordModel;
import cn.synorix.liankong.user.model.BindLoginPasswordModel;
import cn.synorix.liankong.user.model.BindUserSocialModel;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.user.model.UpdatePasswordModel;
import cn.synorix.liankong.user.model.UserBaseForm;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.user.sevice.IUserService;
import cn.synorix.liankong.user.vo.UserVO;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 用户管理
 */
@RestController
@RequestMapping("user")
@Api(value = "user", tags = "用户管理模块")
@AllArgsConstructor
public class UserController {

    private static final Logger log = LoggerFactory.getLogger(UserController.class);

    private final IUserService userService;

    /**
     * Used to turn UserEntity rows into UserModel by matching property names in the paged list.
     */
    private final ObjectMapper objectMapper;


    /**
     * 获取登陆用户信息
     */
    @GetMapping("/getUserDetails")
    @ApiOperation(value = "获取用户信息")
    public Response<LiankongUser> userInfo() {
        // 获取用户信息
        LiankongUser liankongUser = SecurityUtils.getUser();
        // The user comes from the current security context, so the response describes whoever made
        // the request rather than a stored record.
        return ResponseBuilder.ok(liankongUser).build();
    }

    /**
     * 获取登陆用户信息（内部调用）
     */
    @GetMapping("/getUser")
    @ApiOperation(value = "获取用户信息")
    @Inner
    public Response<LiankongUser> userInfos() {
        // 获取用户信息
        LiankongUser liankongUser = SecurityUtils.getUser();
        // Same body as userInfo; only the Inner marking differs.
        return ResponseBuilder.ok(liankongUser).build();
    }

    /**
     * 根据用户id获取用户信息
     *
     * @param userId
     */
    @GetMapping("/{userId}")
    @ApiOperation(value = "根据用户id获取用户信息")
    public Response<UserVO> getUserById(@PathVariable("userId") Long userId) {

        // A null from the service is turned into a UserException instead of a success with an
        // empty body.
        UserVO userVo = userService.getUserVo(userId);
        if (userVo == null) {
            throw new UserException("用户信息没找到");
        }

        return ResponseBuilder.ok(userVo).build();
    }


    /**
     * 添加系统用户
     *
     * @param userDTO
     */
    @PostMapping
    @ApiOperation(value = "添加用户")
    @PreAuthorize("hasAuthority('sys_user_edit')")
    @SysLog("用户添加")
    public Response<Boolean> addUser(@Valid @RequestBody UserDTO userDTO) {

        boolean addRet = userService.saveUser(userDTO);
        // The id is read from the DTO after saveUser, so any id the service writes back into the
        // DTO is what the caller receives.
        return addRet ? ResponseBuilder.ok(userDTO.getId()).build() : ResponseBuilder.error("添加用户失败!").build();
    }


    /**
     * 修改用户信息
     *
     * @param userDTO
     */
    @PutMapping
    @ApiOperation(value = "修改用户信息")
    @PreAuthorize("hasAuthority('sys_user_edit')")
    @SysLog("修改用户")
    public Response<Boolean> updateUser(@Valid @RequestBody UserDTO userDTO) {
        return ResponseBuilder.ok(userService.updateUser(userDTO)).build();
    }


    /**
     * 删除系统用户
     *
     * @param userId
     */
    @DeleteMapping("/{userId}")
    @ApiOperation(value = "删除系统用户")
    @PreAuthorize("hasAuthority('sys_user_edit')")
    @SysLog("删除系统用户")
    public Response<Boolean> removeUser(@PathVariable("userId") Integer userId) {
        // The path id goes straight to the service; whether a user was actually removed shows only
        // in the returned boolean.
        Boolean isRemove = userService.removeSystemUserById(userId);
        return ResponseBuilder.ok(isRemove).build();
    }

    /**
     * 通过用户名称查找用户登陆信息
     *
     * @param username
     */
    @GetMapping("/getUserInfoByUserName")
    @Inner
    @ApiIgnore
    public Response<UserInfo> getUserInfoByUserName(@RequestParam("username") String username) {
        // Unlike getUserById, the service result is wrapped as is with no not-found check, leaving
        // that decision to the internal caller.
        UserInfo user = userService.getUserInfoByUserName(username);
        return ResponseBuilder.ok(user).build();
    }


    /**
     * 根据id批量获取用户信息
     *
     * @param ids
     */
    @PostMapping("/getUserList")
    @Inner
    @ApiIgnore
    public Response<List<UserModel>> getUserList(@RequestBody List<Long> ids) {
        // listByIds returns only rows that exist, so the result can be shorter than ids and its
        // order need not follow the request.
        List<UserEntity> userEntities = userService.listByIds(ids);
        List<UserModel> collect = userEntities.stream().map(userEntity -> {
            UserModel user = new UserModel();
            // The named properties are skipped during the copy so the password hash and salt are
            // never placed in the returned model.
            BeanUtil.copyProperties(userEntity, user, "loginPassword", "salt");
            return user;
        }).collect(Collectors.toList());
        return ResponseBuilder.ok(collect).build();
    }


    /**
     * 通过第三方社交码查询用户信息
     *
     * @param loginStr
     */
    @GetMapping("/getUserInfoByUserSocialCode/{loginStr}")
    @Inner
    @ApiIgnore
    public Response getUserInfoByUserSocialCode(@PathVariable("loginStr") String loginStr){
        // The social login string is taken from the path and passed to the service unchanged.
        UserInfo user = userService.getUserInfoByUserSocialCode(loginStr);
        return ResponseBuilder.ok(user).build();
    }


    /**
     * 查询小程序快捷登录的用户登陆信息
     *
     * @param params
     */
    @PostMapping("/userMiniFastLoginInfo")
    @Inner
    @ApiIgnore
    public Response userMiniFastLoginInfo(@RequestBody Map<String, Object> params){
        // The map is passed through untouched; its keys are read only by the service.
        UserInfo user = userService.userMiniFastLoginInfo(params);
        return ResponseBuilder.ok(user).build();
    }


    /**
     * 注册时绑定登录名和密码
     *
     * @param bindLoginPasswordModel
     */
    @PostMapping("/bind/login/password")
    @ApiOperation(value = "手机注册绑定登录名和密码")
    public Response<Boolean> userBindLoginPassword(@Valid @RequestBody BindLoginPasswordModel bindLoginPasswordModel){
        return ResponseBuilder.ok(userService.bindUserMobileById(bindLoginPasswordModel)).build();
    }


    /**
     * 绑定第三方登录
     *
     * @param bindUserSocialModel
     */
    @PostMapping("/bind/social")
    @ApiOperation(value = "绑定第三方登录")
    public Response<Boolean> userBindSocial(@Valid @RequestBody BindUserSocialModel bindUserSocialModel){
        return ResponseBuilder.ok(userService.bindUserSocial(bindUserSocialModel)).build();
    }


    /**
     * 修改用户密码
     *
     * @param updatePasswordModel
     */
    @PutMapping("/password")
    @ApiOperation(value = "修改用户密码")
    @SysLog("用户修改密码")
    public Response<Boolean> updateUserPassword(@Valid @RequestBody UpdatePasswordModel updatePasswordModel){
        return ResponseBuilder.ok(userService.updateUserPassword(updatePasswordModel)).build();
    }


    /**
     * 管理员修改用户密码
     *
     * @param updatePasswordModel
     */
    @PutMapping("/admin/password")
    @ApiOperation(value = "修改用户密码")
    @SysLog("管理员用户修改密码")
    @PreAuthorize("hasAuthority('sys_user_edit')")
    public Response<Boolean> admiPassword(@Valid @RequestBody AdminUpdatePasswordModel updatePasswordModel){
        // Unlike updateUserPassword, this variant requires the sys_user_edit authority and takes
        // the admin model.
        return ResponseBuilder.ok(userService.adminUpdateUserPassword(updatePasswordModel)).build();
    }



    /**
     * 用户解绑手机号
     *
     * @param phone
     */
    @DeleteMapping("/unbind/phone")
    @ApiImplicitParam(name = "phone",value = "手机号",dataType = "string", example = "13000000000",required = true)
    @ApiOperation("用户解绑手机号")
    @SysLog("用户解绑手机号")
    public Response<Boolean> unBindPhone(String phone){
        // With no RequestBody annotation, phone is bound from a query or form parameter; the
        // swagger required flag only documents it and does not enforce it.
        return ResponseBuilder.ok(userService.unBindPhone(phone)).build();
    }


    /**
     * 用户绑定手机号
     *
     * @param phone
     */
    @PostMapping("/bind/phone")
    @ApiImplicitParam(name = "phone",value = "手机号",dataType = "string", example = "13000000000",required = true)
    @ApiOperation("用户绑定手机号")
    @SysLog("用户绑定手机号")
    public Response<Boolean> bindPhone(String phone){
        // No user id is passed, so the service has to work out which user the number belongs to.
        return ResponseBuilder.ok(userService.bindPhone(phone)).build();
    }


    /**
     * 系统用户列表
     *
     * @param baseForm
     */
    @PostMapping("/list")
    @ApiOperation(value = "用户分页列表")
    public Response<IPage<UserModel>> list(@RequestBody UserBaseForm baseForm){

        String name = baseForm.getName();
        // Newest ids come first; the optional filters below are added to this same wrapper.
        LambdaQueryWrapper<UserEntity>  lambda = Wrappers.<UserEntity>query().lambda().orderByDesc(UserEntity::getId);
        if (StrUtil.isNotBlank(name)){
            // Name and login name are matched as substrings and joined by OR.
            lambda.like(UserEntity::getName, name).or().like(UserEntity::getLoginName, name);
        }

        String phoneNumber = baseForm.getPhoneNumber();
        if (StrUtil.isNotBlank(phoneNumber)){
            // The phone filter is also joined by OR, so name "li" with phone "138" gives name LIKE
            // %li% OR login name LIKE %li% OR phone LIKE %138%, returning users that match any one
            // of them.
            lambda.or().like(UserEntity::getPhoneNumber, phoneNumber);
        }

        // Page number and size come straight from the form; the service fills in records and total
        // on this page object.
        IPage<UserEntity> userEntityIPage = new Page<>(baseForm.getPageNum(), baseForm.getPageSize());
        IPage<UserEntity> page = userService.page(userEntityIPage, lambda);
        List<UserEntity> records = page.getRecords();

        // A second page with the same paging values holds the models, because the entity page
        // cannot carry UserModel records.
        IPage<UserModel> userModelIPage = new Page<>(baseForm.getPageNum(), baseForm.getPageSize());

        // When nothing matches, the model page keeps its default empty records and zero total.
        if (!CollectionUtil.isEmpty(records)){
            List<UserModel> collect = records.stream().map(userEntity -> {
                UserModel userModel = objectMapper.convertValue(userEntity, UserModel.class);
                // Password hash and salt are cleared after conversion so they are never returned
                // to the client.
                userModel.setSalt(null);
                userModel.setLoginPassword(null);
                return userModel;
            }).collect(Collectors.toList());

            userModelIPage.setRecords(collect);
            // The total comes from the entity page so the client sees the count of all matches,
            // not just this page.
            userModelIPage.setTotal(page.getTotal());
        }

        return ResponseBuilder.ok(userModelIPage).build();
    }

    /**
     * Internal endpoint returning the groups of the given user exactly as the service computes
     * them.
     */
    @GetMapping("/list/group/{userId}")
    @ApiOperation(value = "通过用户id查找用户群组")
    @Inner
    public Response<List<GroupModel>> getGroupList(@PathVariable("userId") Long userId){
        return ResponseBuilder.ok(userService.getUserGroups(userId)).build();
    }

}
