package cn.synorix.liankong.user.sevice;

/**
 * <p>
 * 成员与角色关联表 服务类
 * </p>
 */
public interface IMemberRoleService {

}
