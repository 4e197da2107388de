package cn.synorix.liankong.api.document.form;

import cn.synorix.liankong.web.BaseForm;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Search and list form: text for the full-text search, name/username for the admin list,
 * userId/fileName for the shared documents.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SearchDocument extends BaseForm {
    private String text;
    private String name;
    private String username;
    private Long userId;
    private String fileName;
}
