/*
 * Lombok data holder for the user organization tree, carrying an optional organization id, a
 * required lazy flag and an optional parent group id.
 */
package cn.synorix.liankong.user.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("用户组织树形结构")
@Data
public class GroupTreeVO {

    @ApiModelProperty(name = "组织id",required = false)
    private Integer organizationId;

    /**
     * Being a primitive, this defaults to false when unset; Lombok names its accessors isLazy()
     * and setLazy().
     */
    @ApiModelProperty(name = "是否是懒加载",required = true)
    private boolean isLazy;

    @ApiModelProperty(name = "父级群组id",required = false)
    private Integer parentId;
}
