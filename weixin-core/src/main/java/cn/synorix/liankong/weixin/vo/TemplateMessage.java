package cn.synorix.liankong.weixin.vo;

import java.util.Map;

import lombok.Data;

/**
 * 模板消息, serialised with Gson under the field names WeChat expects.
 */
@Data
public class TemplateMessage {
	private String touser;
	private String template_id;
	private String url;
	private MiniProgramVO miniprogram;
	private Map<String, DataItem> data;
}
