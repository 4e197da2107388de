/*
 * Manages organization memberships. It creates a member row only when none exists, finds one by
 * organization and user, pages an organization's members, and lists a user's memberships across
 * organizations.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.synorix.liankong.db.user.entity.MemberEntity;
import cn.synorix.liankong.db.user.mapper.MemberMapper;
import cn.synorix.liankong.user.sevice.IMemberService;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 组织成员 服务实现类
 * </p>
 */
@Service
public class MemberServiceImpl extends ServiceImpl<MemberMapper, MemberEntity> implements IMemberService {

    /**
     * A user who already is a member keeps the existing row.
     */
    @Override
    public MemberEntity createMember(Integer organizationId, Long id) {
        // Looking up first means repeated calls for the same organization and user return the same
        // row instead of inserting another.
        MemberEntity member = findMemberByOrganizationIdAndUserId(organizationId, id);
        if (member == null) {
            member = MemberEntity.builder().organizationId(organizationId).userId(id).joinDate(LocalDateTime.now()).build();
            // save writes the generated id back into member, so the returned entity carries it.
            this.save(member);
        }
        return member;
    }

    @Override
    public MemberEntity findMemberByOrganizationIdAndUserId(Integer organizationId, Long uid) {
        // Returns null when the user is not in the organization; GroupServiceImpl turns that null
        // into an error.
        return this.getOne(Wrappers.<MemberEntity>query().lambda()
                .eq(MemberEntity::getOrganizationId, organizationId).eq(MemberEntity::getUserId, uid));
    }

    /**
     * The members of the organization whose id the form carries.
     */
    @Override
    public IPage<MemberEntity> pages(BaseForm baseForm) {
        // The form's id is parsed with Integer.valueOf as the organization id, so a null or
        // non-numeric id throws. Ordering by id keeps pages consistent.
        return this.page(new Page<>(baseForm.getPageNum(), baseForm.getPageSize()), Wrappers.<MemberEntity>query().lambda()
                .eq(MemberEntity::getOrganizationId, Integer.valueOf(baseForm.getId())).orderByAsc(MemberEntity::getId));
    }

    @Override
    public List<MemberEntity> findOrganzitionMemberByUserId(Long userId) {
        // Returns an empty list when the user belongs to no organization.
        return this.list(Wrappers.<MemberEntity>query().lambda().eq(MemberEntity::getUserId, userId));
    }
}
