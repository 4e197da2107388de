package cn.synorix.liankong.weixin.config;

import lombok.Data;

/**
 * 公众号配置 (weixin.oa.*)
 */
@Data
public class WeixinOfficialAccountProperties {
	private String appId;
	private String appSecret;
	/**
	 * Base address of this platform; the OAuth links send the user back to domain + "/oa/code".
	 */
	private String domain;
}
