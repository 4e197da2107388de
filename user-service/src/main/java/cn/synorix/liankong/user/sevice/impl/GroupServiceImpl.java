/*
 * Manages groups inside organizations and the links between groups and members. Groups hang in a
 * tree under a root parent id. Membership goes through organization member rows, so a user must be
 * a member of the group's organization before joining or leaving one of its groups.
 * findExistingGroup and findOrganizationMember turn missing rows into UserException, and the
 * update, add and remove paths depend on that. Member pages are built in three lookups: link rows,
 * then member rows, then user rows with the password and salt left out.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.user.entity.GroupEntity;
import cn.synorix.liankong.db.user.entity.MemberEntity;
import cn.synorix.liankong.db.user.entity.MemberGroupEntity;
import cn.synorix.liankong.db.user.mapper.GroupMapper;
import cn.synorix.liankong.db.user.mapper.UserMapper;
import cn.synorix.liankong.user.dto.GroupTree;
import cn.synorix.liankong.user.exception.UserException;
import cn.synorix.liankong.user.model.AddMemberModel;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.user.model.RemoveUserModel;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.user.sevice.IGroupService;
import cn.synorix.liankong.user.sevice.IMemberGroupService;
import cn.synorix.liankong.user.sevice.IMemberService;
import cn.synorix.liankong.user.vo.GroupTreeVO;
import cn.synorix.liankong.user.vo.TreeUtil;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 群组 服务实现类
 * </p>
 */
@Service
@AllArgsConstructor
public class GroupServiceImpl extends ServiceImpl<GroupMapper, GroupEntity> implements IGroupService {

    /**
     * Resolves organization membership and maps member ids to user ids.
     */
    private final IMemberService memberService;
    /**
     * Holds the member-to-group link rows that join and leave operations touch.
     */
    private final IMemberGroupService memberGroupService;
    /**
     * Loads the user rows behind a page of members.
     */
    private final UserMapper userMapper;

    @Override
    public boolean createGroup(GroupModel groupModel) {
        // A new group always starts directly under the tree root. Its owner is the user in the
        // current security context, not a value taken from the model.
        GroupEntity groupEntity = GroupEntity.builder().name(groupModel.getName()).organizationId(groupModel.getOrganizationId())
                .parentId(GroupEntity.GROUP_TREE_ROOT_ID).owner(SecurityUtils.getUser().getId()).createDate(LocalDateTime.now()).build();
        return this.save(groupEntity);
    }

    @Override
    public boolean updateGroup(GroupModel groupModel) {
        // Throws UserException for an unknown id, so only existing rows get updated. Only the name
        // changes; the model's other fields are ignored.
        GroupEntity groupEntity = findExistingGroup(groupModel.getId());
        groupEntity.setName(groupModel.getName());
        return this.updateById(groupEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteGroup(Long id) {
        // Links are removed first so no link row points at a removed group. If the group delete
        // throws, the transaction rolls the link removal back.
        memberGroupService.remove(Wrappers.<MemberGroupEntity>query().lambda().eq(MemberGroupEntity::getGroupId, id));
        // Returns false when no group row had the id, even though the link delete already ran.
        return this.removeById(id);
    }

    /**
     * The id of the model is the group's; the user must be a member of the group's organization.
     */
    @Override
    public boolean addGroupMember(AddMemberModel addMemberModel) {
        // The group must exist before membership is checked, so an unknown group reports 群组没找到
        // rather than the membership error.
        GroupEntity groupEntity = findExistingGroup(addMemberModel.getId());
        MemberEntity member = findOrganizationMember(groupEntity, addMemberModel.getUserId());
        // An existing link counts as success, so repeated adds never insert duplicate rows.
        if (memberGroupService.findMemberGroupByMemberIdAndGroupId(member.getId(), groupEntity.getId()) != null) {
            return true;
        }
        return memberGroupService.save(MemberGroupEntity.builder().memberId(member.getId()).groupId(groupEntity.getId())
                .joinDate(LocalDateTime.now()).build());
    }

    @Override
    public boolean removeGroupMember(RemoveUserModel removeUserModel) {
        GroupEntity groupEntity = findExistingGroup(removeUserModel.getId());
        MemberEntity member = findOrganizationMember(groupEntity, removeUserModel.getUserId());
        // Deletes by member and group together. Returns false when the user is in the organization
        // but not in this group, since no row is removed.
        return memberGroupService.remove(Wrappers.<MemberGroupEntity>query().lambda()
                .eq(MemberGroupEntity::getMemberId, member.getId()).eq(MemberGroupEntity::getGroupId, groupEntity.getId()));
    }

    @Override
    public GroupEntity findGroupById(Long groupId) {
        // Returns null when no group has the id; unlike the private lookup, it does not throw.
        return this.getById(groupId);
    }

    @Override
    public List<GroupEntity> findGroupByOrganizationId(Integer organizationId) {
        return this.list(Wrappers.<GroupEntity>query().lambda().eq(GroupEntity::getOrganizationId, organizationId));
    }

    /**
     * A page of the users in the group whose id the form carries, without password and salt.
     */
    @Override
    public IPage<UserModel> memberList(BaseForm baseForm) {
        // Pages the link rows of the form's group and copies their total into the user page. For
        // example, 23 links with page size 10 give 3 pages.
        IPage<MemberGroupEntity> memberGroupPage = memberGroupService.pagses(baseForm);
        Page<UserModel> userModelPage = new Page<>(baseForm.getPageNum(), baseForm.getPageSize(), memberGroupPage.getTotal());
        // An empty page returns early, so no batch query runs with an empty id list.
        if (CollectionUtil.isEmpty(memberGroupPage.getRecords())) {
            return userModelPage;
        }
        List<Long> memberIds = memberGroupPage.getRecords().stream().map(MemberGroupEntity::getMemberId).collect(Collectors.toList());
        // Member rows become user ids. A missing member or user row shrinks the page rather than
        // failing.
        List<Long> userIds = memberService.listByIds(memberIds).stream().map(MemberEntity::getUserId).collect(Collectors.toList());
        userModelPage.setRecords(userMapper.selectBatchIds(userIds).stream().map(userEntity -> {
            UserModel userModel = new UserModel();
            // Password and salt are skipped by property name, so they stay null in the returned
            // models.
            BeanUtil.copyProperties(userEntity, userModel, "loginPassword", "salt");
            return userModel;
        }).collect(Collectors.toList()));
        return userModelPage;
    }

    @Override
    public List<GroupModel> findUserGroups(Long userId) {
        // Delegates to a custom mapper query.
        return baseMapper.findUserGroups(userId);
    }

    @Override
    public List<GroupTree> treeMenu(GroupTreeVO vo) {
        // A null parent id means the root. For example, organizationId 5, parentId null and lazy
        // true load only that organization's top-level groups.
        Long parentId = vo.getParentId() == null ? GroupEntity.GROUP_TREE_ROOT_ID : vo.getParentId().longValue();
        LambdaQueryWrapper<GroupEntity> query = Wrappers.<GroupEntity>query().lambda()
                .eq(GroupEntity::getOrganizationId, vo.getOrganizationId());
        // Lazy mode fetches one level. Otherwise every group of the organization is loaded, and
        // TreeUtil nests them below parentId.
        if (vo.isLazy()) {
            query.eq(GroupEntity::getParentId, parentId);
        }
        List<GroupTree> groupTrees = this.list(query).stream().map(groupEntity -> {
            GroupTree groupTree = new GroupTree();
            BeanUtil.copyProperties(groupEntity, groupTree);
            return groupTree;
        }).collect(Collectors.toList());
        // In both modes the same parentId picks the roots of the built tree.
        return TreeUtil.build(groupTrees, parentId);
    }

    @Override
    public List<GroupModel> listGroupModels(List<Long> ids) {
        // Null or empty ids return a new empty list without a query; getGroups with [] relies on
        // this.
        if (CollectionUtil.isEmpty(ids)) {
            return new ArrayList<>();
        }
        return baseMapper.listGroupModels(ids);
    }

    /**
     * Shared by the update, add and remove paths so that a missing group fails the same way
     * everywhere.
     */
    private GroupEntity findExistingGroup(Long groupId) {
        GroupEntity groupEntity = this.getById(groupId);
        if (groupEntity == null) {
            throw new UserException("群组没找到");
        }
        return groupEntity;
    }

    /**
     * Turns "not in the group's organization" into UserException before any link row is read or
     * written.
     */
    private MemberEntity findOrganizationMember(GroupEntity groupEntity, Long userId) {
        MemberEntity member = memberService.findMemberByOrganizationIdAndUserId(groupEntity.getOrganizationId(), userId);
        if (member == null) {
            throw new UserException("用户不在组织中");
        }
        return member;
    }
}
