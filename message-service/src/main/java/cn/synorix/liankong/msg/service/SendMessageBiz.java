/*
 * Delivers outgoing messages of two kinds: email through the shared JavaMailSenderImpl, and site
 * messages stored in the database for ReceiveMessageBiz to read. A site message is one content row
 * plus one message row per distinct receiver, each starting in STATE_NEW. All of these rows are
 * written in one transaction.
 */
package cn.synorix.liankong.msg.service;

import cn.synorix.liankong.db.message.entity.TMessageContentEntity;
import cn.synorix.liankong.db.message.entity.TMessageEntity;
import cn.synorix.liankong.db.message.mapper.TMessageContentMapper;
import cn.synorix.liankong.db.message.mapper.TMessageMapper;
import cn.synorix.liankong.msg.model.MailModel;
import cn.synorix.liankong.msg.model.SiteMessageModel;

import java.util.LinkedHashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class SendMessageBiz {

    private static final Logger log = LoggerFactory.getLogger(SendMessageBiz.class);

    /**
     * The one sender of the program: spring.mail.* at start, then the config that /mail/start/{id}
     * copied into it.
     */
    @Autowired
    private JavaMailSenderImpl mailSender;

    @Autowired
    private TMessageContentMapper messageContentMapper;

    @Autowired
    private TMessageMapper messageMapper;

    /**
     * Sends the mail to every address in one message; the account of the sender is the from
     * address when it has one.
     */
    public void sendMessage(MailModel mailModel) {
        // The recipients are joined with commas only for the log; the mail itself gets the whole
        // array.
        log.info("发送邮件:to=[{}],title=[{}]", String.join(",", mailModel.getTo()), mailModel.getTitle());
        SimpleMailMessage message = new SimpleMailMessage();
        if (StringUtils.hasText(mailSender.getUsername())) {
            message.setFrom(mailSender.getUsername());
        }
        message.setTo(mailModel.getTo());
        message.setSubject(mailModel.getTitle());
        message.setText(mailModel.getContent());
        // One message goes out with every address in To, so each recipient sees the full list.
        mailSender.send(message);
    }

    /**
     * Stores the content once and one new message for each receiver.
     */
    @Transactional(rollbackFor = Exception.class)
    public void sendMsg(SiteMessageModel siteMessageModel) {
        log.info("发送站内信:from=[{}],to=[{}]", siteMessageModel.getSenderId(), siteMessageModel.getReceiveId());
        TMessageContentEntity content = TMessageContentEntity.builder()
                .type(siteMessageModel.getType().name())
                .senderId(siteMessageModel.getSenderId())
                .senderName(siteMessageModel.getSenderName())
                .title(siteMessageModel.getTitle())
                .content(siteMessageModel.getContent())
                .build();
        // This is inserted first so that content.getId() is filled in for the message rows below.
        messageContentMapper.insert(content);

        // LinkedHashSet drops repeated receivers and keeps first-seen order. For example,
        // receiveId [2,3,2] gives rows for 2 and 3 only.
        for (Long receiveId : new LinkedHashSet<>(siteMessageModel.getReceiveId())) {
            // If any insert fails, rollbackFor = Exception also undoes the content row and any
            // earlier message rows.
            messageMapper.insert(TMessageEntity.builder()
                    .receiveId(receiveId)
                    .contentId(content.getId())
                    .state(ReceiveMessageBiz.STATE_NEW)
                    .build());
        }
    }
}
