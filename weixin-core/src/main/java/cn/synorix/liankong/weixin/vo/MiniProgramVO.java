/*
 * Mini-program target that a template message opens when tapped.
 */
package cn.synorix.liankong.weixin.vo;

import lombok.Data;

/**
 * 模板消息跳转的小程序
 */
@Data
public class MiniProgramVO {
	private String appid;
	private String pagepath;
}
