/*
 * Serves the read side of site messages for the caller: paging messages together with their stored
 * content, marking one read, deleting one, and pulling new ones. A message row holds the receiver,
 * a state and a contentId, while the shared title and body sit in a separate content row, so query
 * joins the two in memory. State goes from STATE_NEW to STATE_UNREAD on pull and to STATE_READ on
 * update. Update and delete check the changed row count through MessageAssert with
 * PARAMETER_ERROR.
 */
package cn.synorix.liankong.msg.service;

import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.message.entity.TMessageContentEntity;
import cn.synorix.liankong.db.message.entity.TMessageEntity;
import cn.synorix.liankong.db.message.mapper.TMessageContentMapper;
import cn.synorix.liankong.db.message.mapper.TMessageMapper;
import cn.synorix.liankong.msg.handler.MessageAssert;
import cn.synorix.liankong.msg.handler.MessageCode;
import cn.synorix.liankong.msg.model.ReceiveMessageModel;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The inbox of the current user: every call works only on the messages whose receiver is the user
 * of the request's token.
 */
@Service
public class ReceiveMessageBiz {

    /** 新消息，尚未拉取 */
    public static final int STATE_NEW = 0;
    /** 未读 */
    public static final int STATE_UNREAD = 1;
    /** 已读 */
    public static final int STATE_READ = 2;

    @Autowired
    private TMessageMapper messageMapper;

    @Autowired
    private TMessageContentMapper messageContentMapper;

    /**
     * All of the user's messages, newest id first, whatever their state.
     */
    public Page getMessage(BaseForm baseForm) {
        return query(baseForm, false);
    }

    /**
     * Messages not yet read. The filter only excludes STATE_READ, so both NEW and UNREAD rows
     * count.
     */
    public Page getUnReadMessage(BaseForm baseForm) {
        return query(baseForm, true);
    }

    public void deleteMessage(Long messageId) {
        // The filter uses both the id and the receiver, so another user's message id matches
        // nothing. The count is then 0 and the call is refused, the same as for an unknown id.
        int count = messageMapper.delete(new LambdaQueryWrapper<TMessageEntity>()
                .eq(TMessageEntity::getId, messageId)
                .eq(TMessageEntity::getReceiveId, currentUserId()));
        MessageAssert.isTrue(count > 0, MessageCode.PARAMETER_ERROR);
    }

    public void updateMessage(Long messageId) {
        // Marks one message read from any state, with the same id-plus-receiver guard as
        // deleteMessage.
        int count = messageMapper.update(null, new LambdaUpdateWrapper<TMessageEntity>()
                .set(TMessageEntity::getState, STATE_READ)
                .eq(TMessageEntity::getId, messageId)
                .eq(TMessageEntity::getReceiveId, currentUserId()));
        MessageAssert.isTrue(count > 0, MessageCode.PARAMETER_ERROR);
    }

    /**
     * Takes the user's new messages into the inbox as unread.
     */
    public void pullMessage() {
        // Only rows still in STATE_NEW change, so unread or read messages keep their state. The
        // count is ignored, so a pull with nothing new is not an error.
        messageMapper.update(null, new LambdaUpdateWrapper<TMessageEntity>()
                .set(TMessageEntity::getState, STATE_UNREAD)
                .eq(TMessageEntity::getReceiveId, currentUserId())
                .eq(TMessageEntity::getState, STATE_NEW));
    }

    private Page<ReceiveMessageModel> query(BaseForm baseForm, boolean unreadOnly) {
        // The state condition is added only when unreadOnly is true. Ordering by id descending
        // puts the highest id first.
        LambdaQueryWrapper<TMessageEntity> wrapper = new LambdaQueryWrapper<TMessageEntity>()
                .eq(TMessageEntity::getReceiveId, currentUserId())
                .ne(unreadOnly, TMessageEntity::getState, STATE_READ)
                .orderByDesc(TMessageEntity::getId);
        // The page number and page size come straight from the form. The returned total counts all
        // matching rows, not just this page.
        Page<TMessageEntity> page = messageMapper.selectPage(new Page<>(baseForm.getPageNum(), baseForm.getPageSize()), wrapper);

        // Copying current, size and total means an empty page still reports the right total.
        Page<ReceiveMessageModel> result = new Page<>(page.getCurrent(), page.getSize(), page.getTotal());
        if (page.getRecords().isEmpty()) {
            return result;
        }
        // All contents of the page are loaded in one batch query. A set is used because several
        // message rows can share one content id.
        Map<Long, TMessageContentEntity> contents = messageContentMapper.selectBatchIds(page.getRecords().stream()
                .map(TMessageEntity::getContentId).collect(Collectors.toSet()))
                .stream().collect(Collectors.toMap(TMessageContentEntity::getId, Function.identity()));
        result.setRecords(page.getRecords().stream().map(message -> {
            ReceiveMessageModel model = new ReceiveMessageModel();
            // Content fields such as title and senderName are copied first. Id, state and
            // createTime are then overwritten from the message row, so the model's id is the
            // message id that update and delete expect, not the content id.
            BeanUtils.copyProperties(contents.get(message.getContentId()), model);
            model.setId(message.getId());
            model.setState(message.getState());
            model.setCreateTime(message.getCreateTime());
            return model;
        }).collect(Collectors.toList()));
        return result;
    }

    private Long currentUserId() {
        // The user of the authenticated request scopes every query and change in this class.
        return SecurityUtils.getUser().getId();
    }
}
