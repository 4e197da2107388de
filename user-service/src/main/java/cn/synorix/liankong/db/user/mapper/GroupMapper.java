/*
 * Group queries beyond BaseMapper's CRUD; both build GroupModel rows from one shared select, so
 * they return the same columns in the same order.
 */
package cn.synorix.liankong.db.user.mapper;

import cn.synorix.liankong.db.user.entity.GroupEntity;
import cn.synorix.liankong.user.model.GroupModel;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 群组表 Mapper 接口
 * </p>
 */
public interface GroupMapper extends BaseMapper<GroupEntity> {

    /**
     * The trailing space lets a where clause be appended directly, and the left join keeps groups
     * that have no organization row, with organization_name left null.
     */
    String GROUP_MODEL = "select g.id, g.name, g.organization_id, o.name as organization_name"
            + " from user_group g left join organization o on o.id = g.organization_id ";

    /**
     * Lists the groups a user belongs to, found through that user's member rows and their
     * member_group links.
     */
    @Select(GROUP_MODEL + "where g.id in (select mg.group_id from member_group mg join member m on m.id = mg.member_id"
            + " where m.user_id = #{userId}) order by g.id")
    List<GroupModel> findUserGroups(@Param("userId") Long userId);

    /**
     * The foreach expands ids into an in list; for example, [3, 7] becomes in (?, ?).
     */
    @Select({"<script>", GROUP_MODEL, "where g.id in",
            "<foreach collection='ids' item='id' open='(' separator=',' close=')'>#{id}</foreach>",
            "order by g.id</script>"})
    List<GroupModel> listGroupModels(@Param("ids") Collection<Long> ids);
}
