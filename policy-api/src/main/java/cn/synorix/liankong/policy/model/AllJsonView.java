package cn.synorix.liankong.policy.model;

import cn.synorix.liankong.web.BaseJsonView;

/**
 * <p>
 * 描述 基础视图所有json 视图
 * </p>
 *
 */
public interface AllJsonView extends BaseJsonView {
}
