package cn.synorix.liankong.user.sevice;

/**
 * <p>
 * 用户与标签绑定关联表 服务类
 * </p>
 */
public interface IUserTagService {

}
