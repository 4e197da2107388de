/*
 * REST endpoints for a user's received messages: listing all or unread ones, deleting or updating
 * one by id, and pulling new messages. Each method forwards to ReceiveMessageBiz and wraps the
 * result in an ok response. Every method carries a @SysLog label, including both list queries.
 */
package cn.synorix.liankong.msg.controller;

import cn.synorix.liankong.common.log.annotation.SysLog;
import cn.synorix.liankong.msg.api.ReceiveServiceApi;
import cn.synorix.liankong.msg.service.ReceiveMessageBiz;
import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ReceiveMessageController implements ReceiveServiceApi {

    @Autowired
    private ReceiveMessageBiz receiveMessageBiz;

    /**
     * Paging values come from BaseForm; the page object returned by the service becomes the
     * response body.
     */
    @Override
    @SysLog(value = "拉取所有消息列表")
    public Response getMessage(BaseForm baseForm) {
        Page message = receiveMessageBiz.getMessage(baseForm);
        return ResponseBuilder.ok(message).build();
    }

    @Override
    @SysLog(value = "拉取未读消息列表")
    public Response getUnReadMessage(BaseForm baseForm) {
        Page unReadMessage = receiveMessageBiz.getUnReadMessage(baseForm);
        return ResponseBuilder.ok(unReadMessage).build();
    }

    @Override
    @SysLog(value = "删除消息")
    public Response deleteMessage(Long messageId) {
        receiveMessageBiz.deleteMessage(messageId);
        return ResponseBuilder.ok().build();
    }

    /**
     * Takes only the message id, so the change it makes is decided entirely inside
     * ReceiveMessageBiz.
     */
    @Override
    @SysLog(value = "更新消息")
    public Response updateMessage(Long messageId) {
        receiveMessageBiz.updateMessage(messageId);
        return ResponseBuilder.ok().build();
    }

    /**
     * Answers with an empty ok body, so callers see newly pulled messages only through a later
     * list call.
     */
    @Override
    @SysLog(value = "拉取新消息")
    public Response pullMessage() {
        receiveMessageBiz.pullMessage();
        return ResponseBuilder.ok().build();
    }
}
