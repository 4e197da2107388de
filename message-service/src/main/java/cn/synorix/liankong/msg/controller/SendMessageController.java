/*
 * REST endpoints that send an email or a site message by handing the model to SendMessageBiz and
 * answering ok once that call returns.
 */
package cn.synorix.liankong.msg.controller;

import cn.synorix.liankong.common.log.annotation.SysLog;
import cn.synorix.liankong.msg.api.SendServiceApi;
import cn.synorix.liankong.msg.model.MailModel;
import cn.synorix.liankong.msg.model.SiteMessageModel;
import cn.synorix.liankong.msg.service.SendMessageBiz;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SendMessageController implements SendServiceApi {

    @Autowired
    private SendMessageBiz sendMessageBiz;

    @Override
    @SysLog(value = "发送邮件")
    public Response sendMail(MailModel message) {
        sendMessageBiz.sendMessage(message);
        return ResponseBuilder.ok().build();
    }

    @Override
    @SysLog(value = "发送站内信")
    public Response sendMsg(SiteMessageModel message) {
        sendMessageBiz.sendMsg(message);
        return ResponseBuilder.ok().build();
    }
}
