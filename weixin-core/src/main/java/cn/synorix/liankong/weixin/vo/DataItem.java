/*
 * One template data entry; Gson serialises it as an object with a single value field.
 */
package cn.synorix.liankong.weixin.vo;

import lombok.Data;

/**
 * 模板消息数据项
 */
@Data
public class DataItem {
	private String value;
}
