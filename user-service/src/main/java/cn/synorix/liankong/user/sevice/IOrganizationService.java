/*
 * Organization lifecycle on top of MyBatis-Plus CRUD for OrganizationEntity: creating, joining,
 * leaving, removing members and handing ownership to another user, each returning a boolean for
 * success, plus lookup by id and a paged member list.
 */
package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.OrganizationEntity;
import cn.synorix.liankong.user.model.AddMemberModel;
import cn.synorix.liankong.user.model.OrganizationModel;
import cn.synorix.liankong.user.model.RemoveUserModel;
import cn.synorix.liankong.user.model.TransferOwnerModel;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

public interface IOrganizationService extends IService<OrganizationEntity> {
    boolean joinOrganization(AddMemberModel addMemberModel);

    /**
     * No user id is passed in, only the organization to leave.
     */
    boolean userExit(Integer organizationId);

    boolean createOrganization(OrganizationModel organizationModel);

    boolean transferOwner(TransferOwnerModel model);

    OrganizationEntity findOrganizationById(Integer organizationId);

    boolean organizationRemoveMember(RemoveUserModel model);

    IPage<UserModel> memberList(BaseForm baseForm);
}
