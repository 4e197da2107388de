/*
 * Manages stored mail configurations through MailConfigService and tracks the active one in
 * memory. start loads a row, copies its host, port, protocol, username and password onto the
 * JavaMailSenderImpl taken from the application context, and records that sender in startedSenders
 * under the row id, replacing any earlier entry. delete consults that map to refuse removing the
 * active configuration. It also refuses any removal while exactly one row exists. save and update
 * copy model properties onto a new entity before persisting it.
 */
package cn.synorix.liankong.msg.service;

import cn.synorix.liankong.db.message.entity.TMailConfigEntity;
import cn.synorix.liankong.msg.handler.MessageAssert;
import cn.synorix.liankong.msg.handler.MessageCode;
import cn.synorix.liankong.msg.handler.MessageException;
import cn.synorix.liankong.msg.model.MailConfigModel;
import cn.synorix.liankong.msg.service.imp.MailConfigService;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.stereotype.Service;

@Service
public class MaiConfigBiz {

    private static final Logger log = LoggerFactory.getLogger(MaiConfigBiz.class);

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private MailConfigService mailConfigService;

    /**
     * Keyed by configuration id and held only in this instance's memory, so it is empty after a
     * restart until start runs. Because start clears the map first, it holds at most one entry.
     */
    private Map<Long, JavaMailSenderImpl> startedSenders = new ConcurrentHashMap<>();

    public Page select(BaseForm baseForm) {
        LambdaQueryWrapper<TMailConfigEntity> wrapper = new LambdaQueryWrapper<>();
        /** 排序 **/
        wrapper.orderByDesc(TMailConfigEntity::getId);

        /** 查询 **/
        Page<TMailConfigEntity> page = new Page<>(baseForm.getPageNum(), baseForm.getPageSize());
        return mailConfigService.page(page, wrapper);
    }

    /**
     * Both checks run before removeById, so a refused delete leaves the table unchanged.
     */
    public void delete(Long id) {
        log.info("邮箱管理:删除配置,id=[{}]", id);
        /** 系统保证至少有一个邮箱配置 **/
        int count = mailConfigService.count();
        // Example: with two rows, deleting either one passes this check, and the last remaining
        // row can then never be deleted.
        if (count == 1) {
            throw new MessageException(MessageCode.MAIL_DELETE_ERROR);
        }

        /** 如果当前邮箱为开启状态 **/
        JavaMailSenderImpl javaMailSender = startedSenders.get(id);
        if (Objects.nonNull(javaMailSender)) {
            throw new MessageException(MessageCode.MAIL_DELETE_FORBIDDEN);
        }

        mailConfigService.removeById(id);
    }

    public void update(MailConfigModel mailConfigModel) {
        log.info("邮箱管理:更新配置,model=[{}]", mailConfigModel);
        TMailConfigEntity mailConfigEntity = TMailConfigEntity.builder().build();
        // Copies properties whose names match on both types, so fields the model lacks stay unset
        // on the entity.
        BeanUtils.copyProperties(mailConfigModel, mailConfigEntity);
        mailConfigService.updateById(mailConfigEntity);
    }

    public void save(MailConfigModel mailConfigModel) {
        log.info("邮箱管理:保存配置,model=[{}]", mailConfigModel);
        TMailConfigEntity mailConfigEntity = TMailConfigEntity.builder().build();
        BeanUtils.copyProperties(mailConfigModel, mailConfigEntity);
        mailConfigService.save(mailConfigEntity);
    }

    public void start(Long id) {

        /** 获取配置 **/
        TMailConfigEntity mailConfigEntity = mailConfigService.getById(id);

        /** 断言 **/
        MessageAssert.notEmpty(mailConfigEntity, MessageCode.PARAMETER_ERROR);

        /** 配置邮箱传送器 **/
        JavaMailSenderImpl mailSender = applicationContext.getBean(JavaMailSenderImpl.class);

        // Overwrites the connection settings of the sender bean fetched above with the values from
        // this row.
        mailSender.setHost(mailConfigEntity.getHost());
        mailSender.setPort(mailConfigEntity.getPort());
        mailSender.setProtocol(mailConfigEntity.getProtocol());
        mailSender.setUsername(mailConfigEntity.getUsername());
        mailSender.setPassword(mailConfigEntity.getPassword());

        // Drops the previously started id. Example: start(3) then start(5) leaves only 5, so
        // delete(3) is then allowed if more than one row exists.
        if (startedSenders.size() > 0) {
            startedSenders.clear();
        }

        // Stores the id read from the entity, which matches the requested id because the row was
        // fetched by that id.
        startedSenders.put(mailConfigEntity.getId(), mailSender);
    }

}
