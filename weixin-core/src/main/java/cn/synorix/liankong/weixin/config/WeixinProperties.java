/*
 * Binds settings under the weixin prefix into a Spring bean. These are the nested mini-program and
 * official-account groups, plus an API base URL that defaults to the public WeChat API host.
 */
package cn.synorix.liankong.weixin.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "weixin")
public class WeixinProperties {
	private WeixinMiniProgramProperties mp;
	private WeixinOfficialAccountProperties oa;
	/**
	 * WeChat API base URL (weixin.api-url).
	 */
	private String apiUrl = "https://api.weixin.qq.com";
}
