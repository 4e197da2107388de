package cn.synorix.liankong.policy.types;

/**
 * Constant names are lower case; Enum.valueOf lookups must match that case.
 */
public enum BatchTypes {

    /**
     * 批量添加
     */
    add ,
    /**
     * 批量删除
     */
    delete,
    /**
     * 批量更新
     */
    update,
    /**
     * 批量查询
     */
    select,
    /**
     * 批量检查
     */
    check,
    /**
     * 删除全部
     */
    deleteAll

}
