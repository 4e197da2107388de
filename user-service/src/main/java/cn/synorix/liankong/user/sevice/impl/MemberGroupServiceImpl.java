/*
 * Service for member-to-group link rows: paging the links of one group, and finding the single
 * link between a member and a group.
 */
package cn.synorix.liankong.user.sevice.impl;

import cn.synorix.liankong.db.user.entity.MemberGroupEntity;
import cn.synorix.liankong.db.user.mapper.MemberGroupMapper;
import cn.synorix.liankong.user.sevice.IMemberGroupService;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 联系人Group关联表 服务实现类
 * </p>
 */
@Service
public class MemberGroupServiceImpl extends ServiceImpl<MemberGroupMapper, MemberGroupEntity> implements IMemberGroupService {

    /**
     * The member links of the group whose id the form carries.
     */
    @Override
    public IPage<MemberGroupEntity> pagses(BaseForm baseForm) {
        // The form's id is parsed as the group id, so a null or non-numeric id throws. Ordering by
        // id keeps page contents consistent between requests.
        return this.page(new Page<>(baseForm.getPageNum(), baseForm.getPageSize()), Wrappers.<MemberGroupEntity>query().lambda()
                .eq(MemberGroupEntity::getGroupId, Long.valueOf(baseForm.getId())).orderByAsc(MemberGroupEntity::getId));
    }

    @Override
    public MemberGroupEntity findMemberGroupByMemberIdAndGroupId(Long uid, Long groupId) {
        // MyBatis-Plus getOne throws if several links match the pair and returns null if none
        // does; addGroupMember inserts only on that null.
        return this.getOne(Wrappers.<MemberGroupEntity>query().lambda()
                .eq(MemberGroupEntity::getMemberId, uid).eq(MemberGroupEntity::getGroupId, groupId));
    }
}
