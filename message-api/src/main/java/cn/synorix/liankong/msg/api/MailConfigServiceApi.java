/*
 * Declares the HTTP contract for mail sender configurations under the "mail" path: create, update,
 * delete by id, paged listing and enabling one configuration. The Spring mapping annotations sit
 * on the interface, so a server controller and the Feign client that extends it share the same
 * routes and bodies. Save, update and select ask Spring to validate their bodies before the call
 * reaches an implementation.
 */
package cn.synorix.liankong.msg.api;

import cn.synorix.liankong.msg.model.MailConfigModel;
import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Api(value = "mail", tags = "邮箱管理")
@RequestMapping("mail")
public interface MailConfigServiceApi {
    /**
     * Create and update both map to the base path and differ only by HTTP method, POST versus PUT.
     */
    @ApiOperation(value = "邮箱保存", notes = "保存自定义邮箱配置信息", response = Response.class)
    @RequestMapping(method = RequestMethod.POST)
    Response save(@Validated @RequestBody MailConfigModel mailConfig);

    @ApiOperation(value = "邮箱更新", notes = "更新自定义邮箱配置信息", response = Response.class)
    @RequestMapping(method = RequestMethod.PUT)
    Response update(@Validated @RequestBody MailConfigModel mailConfig);

    @ApiOperation(value = "邮箱删除", notes = "删除自定义的邮箱", response = Response.class)
    @RequestMapping(value = "{id}", method = RequestMethod.DELETE)
    Response delete(@PathVariable(value = "id") Long id);

    /**
     * Listing is a POST to "query" so the paging form travels as a JSON body rather than as query
     * parameters.
     */
    @ApiOperation(value = "邮箱列表", notes = "分页展示邮箱配置列表", response = Response.class)
    @RequestMapping(value = "query", method = RequestMethod.POST)
    Response select(@Validated @RequestBody BaseForm form);


    /**
     * Enabling is a GET on "start/{id}", and the id comes only from the path.
     */
    @ApiOperation(value = "邮箱启用", notes = "使用该配置作为发件方", response = Response.class)
    @RequestMapping(value = "start/{id}", method = RequestMethod.GET)
    Response start(@PathVariable(value = "id") Long id);
}
