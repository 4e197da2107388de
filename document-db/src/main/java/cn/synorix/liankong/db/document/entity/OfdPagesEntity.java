/*
 * Holds one row of the ofd_pages table: the text content of a single page, identified by file UUID
 * and ID, document number and page number, with chainable Lombok accessors.
 */
package cn.synorix.liankong.db.document.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@TableName(value = "ofd_pages")
@Data
@Accessors(chain = true)
public class OfdPagesEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 文件UUID
	 */
	private String fileuuid;

	/**
	 * 文件ID
	 */
	private Long fileid;

	/**
	 * 文档序号
	 */
	private Integer docnum;

	/**
	 * 页面序号
	 */
	private Long pagenum;

	/**
	 * 页面ID
	 */
	private Long pageid;

	/**
	 * 文本内容
	 */
	private String textcontent;
}
