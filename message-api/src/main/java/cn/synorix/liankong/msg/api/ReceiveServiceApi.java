/*
 * Declares routes under "user" for a user's site messages: two paged queries, delete and mark-read
 * by message id, and a parameterless pull. Unlike the mail and send contracts, the request bodies
 * here carry no @Validated, so Spring runs no bean validation on them. Delete, update and pull
 * take only a message id or nothing, so the signatures carry no user identifier.
 */
package cn.synorix.liankong.msg.api;

import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Api(value = "user", tags = "站内信管理")
@RequestMapping("user")
public interface ReceiveServiceApi {

    /**
     * The all-messages and unread queries take the same BaseForm body and differ only in their
     * path segment.
     */
    @ApiOperation(value = "查询个人消息", notes = "分页展示个人信息，包含全新信息，未读和已读。需要提供用户id和分页信息", response = Response.class)
    @RequestMapping(value = "queryAll", method = RequestMethod.POST)
    Response getMessage(@RequestBody BaseForm form);

    @ApiOperation(value = "查询个人未读消息", notes = "分页展示个人信息，只有未读消息，需要提供用户id和分页信息", response = Response.class)
    @RequestMapping(value = "queryUnread", method = RequestMethod.POST)
    Response getUnReadMessage(@RequestBody BaseForm form);

    /**
     * Delete and mark-read share the "{messageId}" path and are told apart only by DELETE versus
     * PUT.
     */
    @ApiOperation(value = "删除个人信息", notes = "根据用户id和消息id，删除消息记录", response = Response.class)
    @RequestMapping(value = "{messageId}", method = RequestMethod.DELETE)
    Response deleteMessage(@PathVariable(value = "messageId") Long messageId);

    /**
     * The PUT sends no body; the message id path segment is its only input.
     */
    @ApiOperation(value = "更新个人信息", notes = "根据用户id和消息id，将信息更新为已读状态", response = Response.class)
    @RequestMapping(value = "{messageId}", method = RequestMethod.PUT)
    Response updateMessage(@PathVariable(value = "messageId") Long messageId);

    @ApiOperation(value = "拉取个人信息", notes = "根据用户id拉取消息，检查是否有新消息，建议手动触发或上游调用方定时扫描", response = Response.class)
    @RequestMapping(value = "pull", method = RequestMethod.GET)
    Response pullMessage();


}
