/*
 * REST endpoints for managing mail configurations, each forwarding its argument to MaiConfigBiz
 * and answering with an ok response. The save, update, delete and start operations carry a @SysLog
 * label, but the paged query does not. Any MessageException from the service, such as a refused
 * delete, leaves the method before the ok response is built.
 */
package cn.synorix.liankong.msg.controller;

import cn.synorix.liankong.common.log.annotation.SysLog;
import cn.synorix.liankong.msg.api.MailConfigServiceApi;
import cn.synorix.liankong.msg.model.MailConfigModel;
import cn.synorix.liankong.msg.service.MaiConfigBiz;
import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MailConfigController implements MailConfigServiceApi {

    @Autowired
    private MaiConfigBiz maiConfigBiz;

    @Override
    @SysLog(value = "保存邮箱")
    public Response save(MailConfigModel mailConfigModel) {
        maiConfigBiz.save(mailConfigModel);
        return ResponseBuilder.ok().build();
    }

    @Override
    @SysLog(value = "更新邮箱")
    public Response update(MailConfigModel mailConfigModel) {
        maiConfigBiz.update(mailConfigModel);
        return ResponseBuilder.ok().build();
    }

    @Override
    @SysLog(value = "删除邮箱")
    public Response delete(Long id) {
        maiConfigBiz.delete(id);
        return ResponseBuilder.ok().build();
    }

    /**
     * Returns the MyBatis-Plus page as the response body, sorted newest id first.
     */
    @Override
    public Response select(BaseForm baseForm) {
        Page result = maiConfigBiz.select(baseForm);
        return ResponseBuilder.ok(result).build();
    }

    /**
     * Makes this configuration the one recorded as active, which replaces any configuration
     * started before it.
     */
    @Override
    @SysLog(value = "启用邮箱")
    public Response start(Long id) {
        maiConfigBiz.start(id);
        return ResponseBuilder.ok().build();
    }
}
