/*
 * Lombok bean holding mini-program credentials, bound from weixin.mp properties.
 */
package cn.synorix.liankong.weixin.config;

import lombok.Data;

/**
 * 小程序配置 (weixin.mp.*)
 */
@Data
public class WeixinMiniProgramProperties {
	private String appId;
	private String appSecret;
}
