/*
 * Handles organization membership and ownership: joining, leaving, creating, transferring
 * ownership, removing members and listing members page by page. The current user comes from
 * SecurityUtils. Join, exit, create and remove each build a log entity through the organization
 * log service and publish it in an OrganizationOperationEvent; transfer publishes none. The
 * writing methods run in transactions that roll back on any exception, so an exception thrown
 * partway undoes earlier deletes and updates. Organizations are cached under "organization" by id:
 * findOrganizationById fills that cache and transferOwner evicts the entry.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.user.entity.GroupEntity;
import cn.synorix.liankong.db.user.entity.MemberEntity;
import cn.synorix.liankong.db.user.entity.MemberGroupEntity;
import cn.synorix.liankong.db.user.entity.OrganizationEntity;
import cn.synorix.liankong.db.user.entity.OrganizationLogEntity;
import cn.synorix.liankong.db.user.entity.UserEntity;
import cn.synorix.liankong.db.user.mapper.OrganizationMapper;
import cn.synorix.liankong.user.enums.OrganizationLogTypeEnum;
import cn.synorix.liankong.user.exception.UserException;
import cn.synorix.liankong.user.listener.OrganizationOperationEvent;
import cn.synorix.liankong.user.model.AddMemberModel;
import cn.synorix.liankong.user.model.OrganizationModel;
import cn.synorix.liankong.user.model.RemoveUserModel;
import cn.synorix.liankong.user.model.TransferOwnerModel;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.user.sevice.IGroupService;
import cn.synorix.liankong.user.sevice.IMemberGroupService;
import cn.synorix.liankong.user.sevice.IMemberService;
import cn.synorix.liankong.user.sevice.IOrganizationLogService;
import cn.synorix.liankong.user.sevice.IOrganizationService;
import cn.synorix.liankong.user.sevice.IUserService;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * <p>
 * 组织机构信息表 服务实现类
 * </p>
 */
@Service
public class OrganizationServiceImpl extends ServiceImpl<OrganizationMapper, OrganizationEntity> implements IOrganizationService {

    /**
     * Used to record creations and ownership transfers.
     */
    private static final Logger log = LoggerFactory.getLogger(OrganizationServiceImpl.class);

    @Autowired
    private IMemberService memberService;

    @Autowired
    private IUserService userService;
    @Autowired
    private IOrganizationLogService organizationLogService;
    @Autowired
    private IGroupService groupService;
    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private IMemberGroupService memberGroupService;

    /**
     * Publishes OrganizationOperationEvent instances carrying the operation logs.
     */
    @Autowired
    private  ApplicationContext applicationContext;

    /**
     * Creates the membership first, then builds and publishes a join log. When no inviter is
     * given, the current user is recorded as the operator.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean joinOrganization(AddMemberModel addMemberModel) {
        // 获取组织ID和用户ID
        Integer id = addMemberModel.getId().intValue();
        Long userId = addMemberModel.getUserId();
        // 创建成员实体并保存到成员服务中
        MemberEntity member = memberService.createMember(id, userId);
        // 获取邀请人员信息，如果没有指定邀请人，则使用当前用户作为邀请人
        Long inviteUser = addMemberModel.getInviteBy() == null ? SecurityUtils.getUser().getId() : addMemberModel.getInviteBy();

        // 创建组织操作日志并发布事件
        OrganizationLogEntity organizationOperationLog = organizationLogService.createOrganizationOperationLog(id, inviteUser, userId, OrganizationLogTypeEnum.ORGANIZATION_TYPE.getType(), OrganizationLogTypeEnum.OPERATION_JOIN_TYPE.getType());
        // The event is published before the membership result is checked, so the log goes out even
        // when createMember returns null. The method then returns false in that case.
        applicationContext.publishEvent(new OrganizationOperationEvent(this,organizationOperationLog));
        // 判断成员是否成功创建并返回结果
        return member != null;
    }

    /**
     * Steps run in this order: load the organization, confirm the caller is a member, refuse an
     * owner while groups exist, remove the membership, delete the organization if it is left
     * empty, then log.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean userExit(Integer id) {
        OrganizationEntity organizationEntity = this.getById(id);
        // 从安全上下文中获取当前用户的ID
        Long userId = SecurityUtils.getUser().getId();

        // 如果未查到组织信息,抛出异常
        if (organizationEntity == null) {
            // The organization must exist before any membership lookup.
            throw new UserException("组织信息没找到");
        }

        // 查找当前用户在组织中的成员信息
        MemberEntity memberEntity = memberService.findMemberByOrganizationIdAndUserId(organizationEntity.getId(), userId);

        // 如果当前用户不是该组织的成员,抛出异常
        if (memberEntity == null) {
            // Only a current member can leave.
            throw new UserException("用户不在组织中,无法退出");
        }

        // 查找组织的所有群,如果没找到,则群为空
        List<GroupEntity> groupEntities = groupService.findGroupByOrganizationId(id);
        // Computed once and reused both for the owner check and for the later empty-organization
        // check.
        boolean groupsIsEmpty=CollectionUtil.isEmpty(groupEntities);
        // 如果用户为该组织所有者，并且组织下存在群，则拒绝用户退出
        if (organizationEntity.getOwner().equals(userId)) {
            // An owner may leave only when the organization has no groups; a non-owner may leave
            // regardless of groups.
            if (!groupsIsEmpty) {
                throw new UserException("您是用户管理员,请先转让组织");
            }
        }

        // 从成员中删除该用户
        boolean isRemove = memberService.removeById(memberEntity.getId());
        // Members are re-read after the removal, so the leaving user no longer counts.
        List<MemberEntity> memberEntities = memberService.list(Wrappers.<MemberEntity>query().lambda().eq(MemberEntity::getOrganizationId, id));

        //如果组织已没有群且没有成员，则直接删除当前组织
        if(groupsIsEmpty&&CollectionUtil.isEmpty(memberEntities)){
            // This deletion's result does not affect the return value, which reflects only the
            // member removal.
            removeById(organizationEntity.getId());
        }


        // 构建用户退出组织的日志@创建日志,并发布事件
        OrganizationLogEntity organizationOperationLog = organizationLogService.createOrganizationOperationLog(id, memberEntity.getId(), userId, OrganizationLogTypeEnum.ORGANIZATION_TYPE.getType(), OrganizationLogTypeEnum.OPERATION_DELETE_TYPE.getType());
        // Logged with the delete operation type for the organization and the exiting user id.
        applicationContext.publishEvent(new OrganizationOperationEvent(this,organizationOperationLog));
        return isRemove;
    }

    /**
     * Converts the model with Jackson, rejects a duplicate name or code, sets the current user as
     * owner and creator, saves, then makes that user the first member and logs a join.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean createOrganization(OrganizationModel organizationModel) {
        OrganizationEntity organizationEntity = objectMapper.convertValue(organizationModel, OrganizationEntity.class);

        String code = organizationModel.getCode();
        OrganizationEntity eqNameDbOrganization = getOne(Wrappers.<OrganizationEntity>query()
                .lambda()
                .eq(OrganizationEntity::getName, organizationEntity.getName())
        );
        // Names must be unique across organizations.
        if (eqNameDbOrganization != null) {
            throw new UserException("组织名称重复");
        }
        OrganizationEntity codeNameDbOrganization = getOne(Wrappers.<OrganizationEntity>query()
                .lambda()
                .eq(OrganizationEntity::getCode, code)
        );
        // The organization code must also be unique.
        if (codeNameDbOrganization != null) {
            throw new UserException("组织机构代码重复");
        }
        //获取用户上下文
        Long userId = SecurityUtils.getUser().getId();
        // The creator always becomes the owner, whatever the model supplied.
        organizationEntity.setOwner(userId);
        organizationEntity.setCreateDate(LocalDateTime.now());
        organizationEntity.setCreateBy(userId);
        log.info("userId:{} create organization id:{},name:{}, successful",userId, organizationEntity.getId(), organizationEntity.getName());

        // The save runs before the id is read below, so the id reflects anything the insert
        // assigned.
        boolean save = this.save(organizationEntity);

        //初始化主动用户成员
        Integer id = organizationEntity.getId();
        // The creator is added as a member so later member checks, such as userExit, find them.
        memberService.createMember(id, userId);
        //初始化组织操作日志
        OrganizationLogEntity organizationOperationLog = organizationLogService.createOrganizationOperationLog(id, userId, userId, OrganizationLogTypeEnum.ORGANIZATION_TYPE.getType(), OrganizationLogTypeEnum.OPERATION_JOIN_TYPE.getType());
        // Both the operator and the subject are the creator.
        applicationContext.publishEvent(new OrganizationOperationEvent(this,organizationOperationLog));
        return save;
    }

    /**
     * Only the current owner may hand ownership to another user. The old owner is added as a
     * member and the cached organization is evicted. A null target id fails in the equals check
     * below.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "organization", key = "#transferOwnerModel.id")
    public boolean transferOwner(TransferOwnerModel transferOwnerModel) {

        Integer id = transferOwnerModel.getId();
        // 获取目标用户ID和当前管理员用户ID
        Long targetUserId = transferOwnerModel.getTargetUserId();
        Long userId = SecurityUtils.getUser().getId();

        // 如果目标用户ID与管理员用户ID相同，抛出异常
        if (targetUserId.equals(userId)) {
            // Handing ownership to oneself is refused before any lookup.
            throw new UserException("组织不能转给自己");
        }

        // 获取组织信息
        OrganizationEntity organizationEntity = getById(id);
        // 如果未查到组织信息,抛出异常
        if (organizationEntity == null) {
            throw new UserException("组织信息没找到");
        }

        // 如果当前管理员不是组织的拥有者,抛出异常
        if (!organizationEntity.getOwner().equals(userId)) {
            // Raised when the caller is not the current owner.
            throw new UserException("非组织所有者不能创建组织");
        }

        // 获取当前管理员的用户信息
        UserEntity userEntity = userService.getById(userId);
        // 如果未查到用户信息,抛出异常
        if (userEntity == null) {
            // The caller's own user record must exist before ownership moves.
            throw new UserException("没有查到用户信息");
        }

        // 为原管理员创建成员信息
        memberService.createMember(id, userId);

        // The owner field changes only after the old owner has a membership row, so they stay in
        // the organization.
        organizationEntity.setOwner(targetUserId);
        organizationEntity.setUpdateDate(LocalDateTime.now());

        boolean isTransferComplete = updateById(organizationEntity);
        // Logged after the update, whether or not it succeeded.
        log.info("organization id {} transfer owner oldOwner:{},newOwner {}", organizationEntity.getId(), userId, targetUserId);

        return isTransferComplete;
    }

    @Override
    @Cacheable(value = "organization",key = "#organizationId")
    public OrganizationEntity findOrganizationById(Integer organizationId) {
        // On a cache miss, reads the row; the result is stored under the "organization" cache by
        // id.
        return getById(organizationId);
    }

    /**
     * 移除组织成员操作
     *
     * @param removeUserModel 移除信息
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean organizationRemoveMember(@RequestBody RemoveUserModel removeUserModel) {
        //获取管理员id
        Long adminUserId = SecurityUtils.getUser().getId();
        Integer organizationId = removeUserModel.getId().intValue();

        Long userId = removeUserModel.getUserId();

        //获取组织信息
        OrganizationEntity organizationEntity = findOrganizationById(organizationId);

        //判断当前组织是否有效
        if (organizationEntity == null) {
            throw new UserException("无效的组织信息");
        }
        //拿到管理员id
        Long owner = organizationEntity.getOwner();
        //如果管理员id等于当前移除的用户
        if (owner.equals(userId)) {
            //抛出异常，不能移除管理员
            throw new UserException("组织所有者不能剔除");
        }

        //判断当前用户是否在组织中
        MemberEntity memberEntity = memberService.findMemberByOrganizationIdAndUserId(organizationId, userId);
        // The target must currently be a member of this organization.
        if (memberEntity == null) {
            throw new UserException("当前用户不在当前组织里");
        }
        //查看当前组织是否存在群
        List<GroupEntity> groupEntities = groupService.findGroupByOrganizationId(organizationId);
        // Example: the removed user owns groups A and B among three; A and B get the caller as
        // owner in one batch update, and the third group is left unchanged.
        if (!CollectionUtil.isEmpty(groupEntities)) {
            //获取管理员组，修改群管理员
            List<GroupEntity> removeUserAdminGroup = groupEntities.stream().filter(groupEntity -> groupEntity.getOwner().equals(userId)).collect(Collectors.toList());
            if (!CollectionUtil.isEmpty(removeUserAdminGroup)) {
                List<GroupEntity> updateGroup = removeUserAdminGroup.stream().map(groupEntity -> {
                    //将群管理员指向为执行移除操作的人
                    groupEntity.setOwner(adminUserId);
                    return groupEntity;
                }).collect(Collectors.toList());
                //批量更新
                groupService.updateBatchById(updateGroup);
            }
        }
        // Group memberships are looked up by the member row's id, not the user id, and are deleted
        // before the member row itself.
        List<MemberGroupEntity> memberGroupEntityList = memberGroupService.list(Wrappers.<MemberGroupEntity>query().lambda().eq(MemberGroupEntity::getMemberId, memberEntity.getId()));
        memberGroupService.removeByIds(memberGroupEntityList.stream().map(MemberGroupEntity::getId).collect(Collectors.toList()));
        //移除用户
        boolean isDelete = memberService.removeById(memberEntity.getId());
        OrganizationLogEntity organizationOperationLog = organizationLogService.createOrganizationOperationLog(organizationId, adminUserId, userId, OrganizationLogTypeEnum.ORGANIZATION_TYPE.getType(), OrganizationLogTypeEnum.OPERATION_DELETE_TYPE.getType());
        // The caller is logged as operator and the removed user as subject.
        applicationContext.publishEvent(new OrganizationOperationEvent(this,organizationOperationLog));

        return isDelete;
    }

    /**
     * Pages the organization's members and returns the matching users with credentials cleared. An
     * organization id is required.
     */
    @Override
    public IPage<UserModel> memberList(BaseForm baseForm) {
        String id = baseForm.getId();
        if (StrUtil.isBlank(id)) {
            throw new UserException("组织id不能为空");
        }
        // Paging and filtering by organization are left to memberService.pages.
        IPage<MemberEntity> memberEntityIPage = memberService.pages(baseForm);
        List<MemberEntity> records = memberEntityIPage.getRecords();
        if (CollectionUtil.isEmpty(records)) {
            // An empty page keeps the requested page number and size, with no total given.
            return new Page<>(baseForm.getPageNum(), baseForm.getPageSize());
        }
        List<Long> organizationUserIds = records.stream().map(MemberEntity::getUserId).collect(Collectors.toList());
        // Records come from the IN lookup on these user ids, so their order and count follow the
        // users found rather than the member page.
        List<UserEntity> userEntities = userService.listByIds(organizationUserIds);

        List<UserModel> userModels = userEntities.stream().map(userEntity -> {
            UserModel userModel = objectMapper.convertValue(userEntity, UserModel.class);
            // Password and salt are cleared so they never appear in the response.
            userModel.setLoginPassword(null);
            userModel.setSalt(null);
            return userModel;
        }).collect(Collectors.toList());
        // The total is taken from the member page, not from the number of users found.
        Page<UserModel> userModelPage = new Page<>(baseForm.getPageNum(), baseForm.getPageSize(), memberEntityIPage.getTotal());
        userModelPage.setRecords(userModels);
        return userModelPage;
    }


}
