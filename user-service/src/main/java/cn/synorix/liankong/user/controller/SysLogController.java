/*
 * Lets other services store operation logs. The posted model's properties are copied by name onto
 * a new entity, the log service inserts it, and the insert's outcome becomes the response data.
 */
package cn.synorix.liankong.user.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.db.user.entity.SysLogEntity;
import cn.synorix.liankong.user.model.SysLogModel;
import cn.synorix.liankong.user.sevice.ISysLogService;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import io.swagger.annotations.Api;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 操作日志（其他服务调用）
 */
@RestController
@RequestMapping("/log")
@Api(value = "log", tags = "操作日志模块")
@AllArgsConstructor
public class SysLogController {

    private final ISysLogService sysLogService;

    /**
     * 保存操作日志
     *
     * @param sysLog
     */
    @PostMapping("/save")
    @Inner
    @ApiIgnore
    public Response<Boolean> save(@RequestBody SysLogModel sysLog) {
        // A fresh entity, so any field the model lacks stays unset for the insert.
        SysLogEntity sysLogEntity = new SysLogEntity();
        BeanUtil.copyProperties(sysLog, sysLogEntity);
        // MyBatis-Plus save gives false rather than throwing when no row is inserted.
        return ResponseBuilder.ok(sysLogService.save(sysLogEntity)).build();
    }
}
