/*
 * Exposes REST endpoints under /role/type to create, rename, delete, list and fetch role types,
 * working through the role-type service and consulting the role service before a delete. Entities
 * and models are converted in both directions with the shared ObjectMapper, so RoleTypeModel and
 * RoleTypeEntity must keep matching property names. Input problems in add and getOne are thrown as
 * UserException, while the delete guard instead returns an error response.
 */
package cn.synorix.liankong.user.controller;

import cn.hutool.core.util.StrUtil;
import cn.synorix.liankong.common.log.annotation.SysLog;
import cn.synorix.liankong.db.user.entity.RoleEntity;
import cn.synorix.liankong.db.user.entity.RoleTypeEntity;
import cn.synorix.liankong.user.exception.UserException;
import cn.synorix.liankong.user.model.RoleTypeModel;
import cn.synorix.liankong.user.sevice.IRoleService;
import cn.synorix.liankong.user.sevice.IRoleTypeService;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色类型控制器
 */
@RestController
@RequestMapping("/role/type")
@Api(value = "角色类型模块", tags = "角色类型模块")
@AllArgsConstructor
public class RoleTypeController {

    /**
     * Filled by the Lombok-generated constructor, as are the two fields below, so Spring supplies
     * each bean through constructor injection.
     */
    private final IRoleTypeService roleTypeService;
    private final IRoleService roleService;
    private final ObjectMapper objectMapper;

    /**
     * 添加角色类型
     *
     * @param name
     */
    @PostMapping
    @ApiOperation(value = "添加角色维度")
    @SysLog("添加角色维度")
    public Response<Boolean> add(String name){
        // Blank covers null, empty and whitespace-only names, so a request without the name
        // parameter is rejected before any query runs.
        if(StrUtil.isBlank(name)){
            throw new UserException("类型名称不能为空");
        }

        // Exact-match lookup by name; any hit means the name is taken and the new type is refused.
        RoleTypeEntity one = roleTypeService.getOne(Wrappers.<RoleTypeEntity>query().lambda().eq(RoleTypeEntity::getName, name));
        if(one != null){
            throw new UserException("类型名称重复");
        }
        RoleTypeEntity roleTypeEntity = new RoleTypeEntity();
        roleTypeEntity.setName(name);
        roleTypeService.save(roleTypeEntity);


        // The saved entity itself is returned, so the caller sees its values after save, including
        // any id the persistence layer fills in.
        return ResponseBuilder.ok(roleTypeEntity).build();
    }


    /**
     * 修改角色类型
     *
     * @param roleTypeModel
     */
    @PutMapping
    @ApiOperation(value = "修改角色维度")
    @SysLog("修改角色维度")
    public Response<Boolean> update(@Valid @RequestBody RoleTypeModel roleTypeModel){
        // convertValue copies matching properties from the validated model into a new entity, and
        // updateById then uses that entity's id to choose the row.
        RoleTypeEntity roleTypeEntity = objectMapper.convertValue(roleTypeModel, RoleTypeEntity.class);
        return ResponseBuilder.ok(roleTypeService.updateById(roleTypeEntity)).build();
    }

    /**
     * 删除角色维度
     *
     * @param id
     */
    @DeleteMapping("/{id}")
    @ApiOperation(value = "删除角色维度")
    @SysLog("删除角色类型")
    public Response<Boolean> romove(@PathVariable("id") Integer id){
        // Finds roles whose type column holds this id; any such role blocks the delete so no role
        // is left pointing at a removed type.
        List<RoleEntity> list = roleService.list(Wrappers.<RoleEntity>query().lambda().eq(RoleEntity::getType, id));
        if(list.size() > 0){
            // Returned as an error response rather than thrown, unlike the checks in add and
            // getOne.
            return ResponseBuilder.error("请先删除类型下角色").build();
        }
        return  ResponseBuilder.ok(roleTypeService.removeById(id)).build();
    }

    /**
     * 角色维度列表
     */
    @GetMapping("/list")
    @ApiOperation(value = "角色维度列表")
    public Response<List<RoleTypeModel>> list(){
        List<RoleTypeEntity> list = roleTypeService.list();

        // Each entity is mapped on its own; an empty table gives an empty list, not an error.
        List<RoleTypeModel> roleTypeModels = list.stream().map(roleTypeEntity ->
                objectMapper.convertValue(roleTypeEntity, RoleTypeModel.class)).collect(Collectors.toList());

        return ResponseBuilder.ok(roleTypeModels).build();
    }


    /**
     * 根据id查找角色信息
     * @param id
     */
    @GetMapping("/{id}")
    @ApiOperation(value = "根据id查找角色信息")
    public Response<List<RoleTypeModel>> getOne(@PathVariable("id") Integer id){
        RoleTypeEntity typeEntity = roleTypeService.getById(id);
        // An unknown id is reported as an error instead of a success with an empty body.
        if(typeEntity == null) throw new UserException("角色类型没找到");
        return ResponseBuilder.ok(objectMapper.convertValue(typeEntity, RoleTypeModel.class)).build();
    }

}
