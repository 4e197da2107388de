/*
 * Reads, upserts and deletes resources together with their attribute rows and their resource-owned
 * permission rows, using the attribute and permission services. Every write loads the resource
 * first, so an unknown id stops with NOT_FIND before anything for that resource is changed. Every
 * write ends by evicting the target cache entries of the targets linked to the resource. Reads
 * turn the entity into a Resource model, converting the stored access type and state.
 */
package cn.synorix.liankong.policy.service.impl;

import cn.synorix.liankong.db.policy.entity.AttributeEntity;
import cn.synorix.liankong.db.policy.entity.PermissionEntity;
import cn.synorix.liankong.db.policy.entity.ResourceEntity;
import cn.synorix.liankong.db.policy.entity.TargetAuthEntity;
import cn.synorix.liankong.db.policy.mapper.ResourceMapper;
import cn.synorix.liankong.policy.constant.PolicyCode;
import cn.synorix.liankong.policy.constant.PolicyConstant;
import cn.synorix.liankong.policy.handler.PolicyAssert;
import cn.synorix.liankong.policy.model.Permission;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.types.AuthorizationTypes;
import cn.synorix.liankong.policy.types.ResourceAccessTypes;
import cn.synorix.liankong.policy.types.StateTypes;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.Cache;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Resources with their attributes (owner id = resource id, owner type = the resource's type) and
 * their own permissions (owner id = resource id, owner type RESOURCE).
 */
@Service
public class ResourceServiceImpl extends ServiceImpl<ResourceMapper, ResourceEntity> {

    private static final Logger log = LoggerFactory.getLogger(ResourceServiceImpl.class);

    @Autowired
    private AttributeServiceImpl attributeService;

    @Autowired
    private PermissionServiceImpl permissionService;

    /**
     * In this class it is used only to find the links whose cache entries must be evicted.
     */
    @Autowired
    private TargetAuthServiceImpl targetAuthService;

    /**
     * Entries hold each linked target's permissions merged with the resource's own, so they are
     * evicted whenever those change.
     */
    @Autowired
    @Qualifier(value = PolicyConstant.CACHE_NAME_TARGET)
    private Cache targetCache;

    /**
     * 根据资源id获取授权id，资源不存在时报 NOT_FIND
     */
    public Long getAuthIdById(Long resourceId) {
        return getResourceEntity(resourceId).getAuthorizationId();
    }

    /**
     * 根据资源id获取资源、属性和权限
     */
    public Resource getResource(Long resourceId) {
        log.info("授权服务:查询资源属性和权限，资源id=[{}]", resourceId);
        ResourceEntity resourceEntity = getResourceEntity(resourceId);
        Resource resource = map(resourceEntity);

        // A raw map keyed by attribute name; if two rows share a name, the row that comes later in
        // the list wins.
        HashMap attrs = new HashMap();
        attributeService.list(attributeWrapper(resourceEntity))
                .forEach(attributeEntity -> attrs.put(attributeEntity.getName(), attributeEntity.getValue()));
        resource.setAttrs(attrs);

        // BeanUtils copies only the properties whose names match between the entity and the model.
        List<Permission> permissions = permissionService.list(permissionWrapper(resourceId)).stream()
                .map(permissionEntity -> {
                    Permission permission = new Permission();
                    BeanUtils.copyProperties(permissionEntity, permission);
                    return permission;
                }).collect(Collectors.toList());
        resource.setPermissions(permissions);
        return resource;
    }

    /**
     * 保存更新资源属性和权限：按名称存在则更新，不存在则保存
     */
    public void saveOrUpdateResource(List<Resource> resources) {
        log.info("授权服务:更新资源属性和权限，资源列表=[{}]", resources);
        // Resources are handled one at a time, so if one id is unknown the exception stops the
        // loop after the earlier resources have already been written.
        resources.forEach(resource -> {
            ResourceEntity resourceEntity = getResourceEntity(resource.getId());
            // A null attrs map leaves the stored attributes as they are; an empty map has the same
            // effect.
            if (Objects.nonNull(resource.getAttrs())) {
                resource.getAttrs().forEach((name, value) -> {
                    // Looks up the existing row by owner id, owner type and name; String.valueOf
                    // lets a non-string key match by its text. If more than one row matches,
                    // getOne fails instead of choosing one.
                    AttributeEntity one = attributeService.getOne(attributeWrapper(resourceEntity)
                            .eq(AttributeEntity::getName, String.valueOf(name)));
                    // String.valueOf turns a null value into the text "null", so the value column
                    // is never left null by this path.
                    AttributeEntity attribute = AttributeEntity.builder()
                            .ownerId(resourceEntity.getId())
                            .ownerType(resourceEntity.getType())
                            .name(String.valueOf(name))
                            .value(String.valueOf(value))
                            .build();
                    if (Objects.isNull(one)) {
                        attributeService.save(attribute);
                    } else {
                        // Reusing the found id makes updateById overwrite that row instead of
                        // adding a second row with the same name.
                        attribute.setId(one.getId());
                        attributeService.updateById(attribute);
                    }
                });
            }
            if (Objects.nonNull(resource.getPermissions())) {
                resource.getPermissions().forEach(permission -> {
                    PermissionEntity one = permissionService.getOne(permissionWrapper(resourceEntity.getId())
                            .eq(PermissionEntity::getName, permission.getName()));
                    PermissionEntity permissionEntity = PermissionEntity.builder()
                            .ownerId(resourceEntity.getId())
                            .ownerType(AuthorizationTypes.RESOURCE.getValue())
                            .name(permission.getName())
                            .value(permission.getValue())
                            .build();
                    if (Objects.isNull(one)) {
                        // The creation time is set only when the row is new.
                        permissionEntity.setCreateDate(LocalDateTime.now());
                        permissionService.save(permissionEntity);
                    } else {
                        permissionEntity.setId(one.getId());
                        permissionService.updateById(permissionEntity);
                    }
                });
            }
            // Eviction comes after both attributes and permissions are written, so a later read
            // rebuilds the entry from the new rows.
            evictTargets(resourceEntity.getId());
        });
    }

    /**
     * 删除资源：携带权限只删除这些权限，不携带权限删除资源和属性
     */
    public void deleteResource(List<Resource> resources) {
        log.info("授权服务:删除资源属性和权限，资源列表=[{}]", resources);
        resources.forEach(resource -> {
            ResourceEntity resourceEntity = getResourceEntity(resource.getId());
            // A null permissions list deletes the resource row and its attributes. An empty list
            // takes the else branch, so nothing is deleted, but the cache is still evicted.
            if (Objects.isNull(resource.getPermissions())) {
                // super.removeById deletes from this service's own resource table.
                super.removeById(resourceEntity.getId());
                attributeService.remove(attributeWrapper(resourceEntity));
            } else {
                resource.getPermissions().forEach(permission -> permissionService.remove(
                        permissionWrapper(resourceEntity.getId()).eq(PermissionEntity::getName, permission.getName())));
            }
            evictTargets(resourceEntity.getId());
        });
    }

    /**
     * 根据资源id列表获取基础信息
     */
    public List<Resource> getResourceByIds(List<Long> resourceIds) {
        // A null or empty list returns a new empty list without querying.
        if (ObjectUtils.isEmpty(resourceIds)) {
            return Lists.newArrayList();
        }
        // Ids with no matching row are simply absent from the result.
        return super.listByIds(resourceIds).stream().map(this::map).collect(Collectors.toList());
    }

    private ResourceEntity getResourceEntity(Long resourceId) {
        ResourceEntity resourceEntity = super.getById(resourceId);
        // getById returns null for an unknown id, and this assertion turns that into NOT_FIND.
        PolicyAssert.notEmpty(resourceEntity, PolicyCode.NOT_FIND);
        return resourceEntity;
    }

    private Resource map(ResourceEntity resourceEntity) {
        Resource resource = new Resource();
        BeanUtils.copyProperties(resourceEntity, resource);
        // The access type is stored as text and converted by constant name, for example "PUBLIC"
        // or "AUTH".
        resource.setAccessTypes(ResourceAccessTypes.valueOf(resourceEntity.getAccessType()));
        resource.setState(StateTypes.init(resourceEntity.getState()));
        return resource;
    }

    private LambdaQueryWrapper<AttributeEntity> attributeWrapper(ResourceEntity resourceEntity) {
        // Attributes are matched on the resource's current type, so rows written under an earlier
        // type are not found by these queries.
        return new LambdaQueryWrapper<AttributeEntity>()
                .eq(AttributeEntity::getOwnerId, resourceEntity.getId())
                .eq(AttributeEntity::getOwnerType, resourceEntity.getType());
    }

    private LambdaQueryWrapper<PermissionEntity> permissionWrapper(Long resourceId) {
        return new LambdaQueryWrapper<PermissionEntity>()
                .eq(PermissionEntity::getOwnerId, resourceId)
                .eq(PermissionEntity::getOwnerType, AuthorizationTypes.RESOURCE.getValue());
    }

    /**
     * Drops the cached target entries of this resource (same key as TargetServiceImpl).
     */
    private void evictTargets(Long resourceId) {
        // Links are found by comparing their authorization id with the resource id. For resource 7
        // linked to target 3, the key evicted is "resourceId:targetId:7:3".
        targetAuthService.list(new LambdaQueryWrapper<TargetAuthEntity>().eq(TargetAuthEntity::getAuthorizationId, resourceId))
                .forEach(targetAuthEntity -> targetCache.evict("resourceId:targetId:" + resourceId + ":" + targetAuthEntity.getTargetId()));
    }
}
