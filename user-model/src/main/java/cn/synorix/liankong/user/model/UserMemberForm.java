/*
 * Declares no fields of its own; all its state comes from BaseForm.
 */
package cn.synorix.liankong.user.model;

import cn.synorix.liankong.web.BaseForm;

import lombok.Data;

@Data
public class UserMemberForm extends BaseForm {


}
