/*
 * Group operations of the user service, built on MyBatis-Plus's generic CRUD for GroupEntity. The
 * write methods take model objects and return a boolean for success. The read methods return
 * entities, GroupModel lists, a UserModel page or a GroupTree list.
 */
package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.GroupEntity;
import cn.synorix.liankong.user.dto.GroupTree;
import cn.synorix.liankong.user.model.AddMemberModel;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.user.model.RemoveUserModel;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.user.vo.GroupTreeVO;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface IGroupService extends IService<GroupEntity> {
    boolean createGroup(GroupModel groupModel);

    boolean updateGroup(GroupModel groupModel);

    boolean deleteGroup(Long id);

    /**
     * Member changes take their own models rather than a bare group id.
     */
    boolean addGroupMember(AddMemberModel addMemberModel);

    boolean removeGroupMember(RemoveUserModel removeUserModel);

    GroupEntity findGroupById(Long groupId);

    /**
     * Organization ids are Integer here, while group and user ids are Long.
     */
    List<GroupEntity> findGroupByOrganizationId(Integer organizationId);

    IPage<UserModel> memberList (BaseForm baseForm);

    List<GroupModel> findUserGroups(Long userId);

    List<GroupTree> treeMenu(GroupTreeVO vo);

    /**
     * The groups with these ids, with their organization's name.
     */
    List<GroupModel> listGroupModels(List<Long> ids);
}
