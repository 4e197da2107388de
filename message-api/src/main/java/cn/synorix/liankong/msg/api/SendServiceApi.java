/*
 * Declares the "send" routes for posting a site message or an email. Each takes a JSON body that
 * Spring validates before the implementation runs.
 */
package cn.synorix.liankong.msg.api;

import cn.synorix.liankong.msg.model.MailModel;
import cn.synorix.liankong.msg.model.SiteMessageModel;
import cn.synorix.liankong.web.message.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Api(value = "send", tags = "站内信发送管理")
@RequestMapping("send")
public interface SendServiceApi {

    /**
     * Site messages and mail use sibling paths, "message" and "mail", under the same prefix.
     */
    @ApiOperation(value = "发送站内信", notes = "发送站内信，接受方id可以是个人组织", response = Response.class)
    @RequestMapping(value = "message", method = RequestMethod.POST)
    Response sendMsg(@Validated @RequestBody SiteMessageModel message);

    @ApiOperation(value = "发送邮件", notes = "由平台发送邮件到指定的邮箱", response = Response.class)
    @RequestMapping(value = "mail", method = RequestMethod.POST)
    Response sendMail(@Validated @RequestBody MailModel mail);


}
