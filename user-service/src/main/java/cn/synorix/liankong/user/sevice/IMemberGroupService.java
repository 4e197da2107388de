/*
 * Member–group link rows: MyBatis-Plus CRUD plus a page query from a BaseForm and a lookup of one
 * link by member id and group id.
 */
package cn.synorix.liankong.user.sevice;

import cn.synorix.liankong.db.user.entity.MemberGroupEntity;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

/**
 * <p>
 * 联系人Group关联表 服务类
 * </p>
 */
public interface IMemberGroupService extends IService<MemberGroupEntity> {

    IPage<MemberGroupEntity> pagses (BaseForm baseForm);

    MemberGroupEntity findMemberGroupByMemberIdAndGroupId(Long uid, Long groupId);
}
