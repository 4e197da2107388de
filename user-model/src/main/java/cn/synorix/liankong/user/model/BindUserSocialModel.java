/*
 * Carries the data for binding a third-party account: a required type and identifier, plus an
 * optional nickname and avatar URL. The getters and setters are written out, so Lombok's @Data
 * generates no accessors of its own but still supplies equals, hashCode and toString.
 */
package cn.synorix.liankong.user.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.ToString;

@ApiModel(value = "第三方信息绑定")
@Data
@ToString
public class BindUserSocialModel implements Serializable {

    @NotBlank(message = "绑定类型不能为空")
    @ApiModelProperty(value = "绑定类型",example = "mini",required = true)
    private String type;

    @NotBlank(message = "标识符不能为空")
    @ApiModelProperty(value = "标识符",example = "13413",required = true)
    private String identify;

    /**
     * Nickname and avatar carry no constraint, so either may be null.
     */
    @ApiModelProperty(value = "用户昵称",example = "国风")
    private String nickname;

    @ApiModelProperty(value = "用户头像",example = "")
    private String headImgUrl;

    public String getType() {
        return type;
    }

    public String getIdentify() {
        return identify;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }
}
