/*
 * Plain Lombok bean for one official-account menu entry.
 */
package cn.synorix.liankong.weixin.vo;

import lombok.Data;

/**
 * 公众号菜单项
 */
@Data
public class MenuItem {
	private String key;
	private String name;
	private String type;
	private String url;
}
