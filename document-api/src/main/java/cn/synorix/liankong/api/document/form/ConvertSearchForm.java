package cn.synorix.liankong.api.document.form;

import cn.synorix.liankong.web.BaseForm;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Conversion list form: file name filter and conversion state.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ConvertSearchForm extends BaseForm {
    private String convertName;
    private Integer state;
}
