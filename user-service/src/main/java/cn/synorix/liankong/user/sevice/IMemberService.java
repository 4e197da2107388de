/*
 * Organization membership over MemberEntity: MyBatis-Plus CRUD plus creating a member, finding one
 * by organization and user id, paging from a BaseForm, and listing a user's memberships.
 */
package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.MemberEntity;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface IMemberService extends IService<MemberEntity> {
    MemberEntity createMember(Integer organizationId, Long id);

    MemberEntity findMemberByOrganizationIdAndUserId(Integer organizationId, Long uid);

    IPage<MemberEntity> pages(BaseForm baseForm);

    List<MemberEntity> findOrganzitionMemberByUserId(Long userId);
}
