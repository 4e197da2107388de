/*
 * Manages the targets attached to resources: each target's row, its attribute rows, the link rows
 * tying a target to a resource, and the permission rows owned by those links. Writes look up a
 * target row by the resource's authorization id, type and value, then keep its attributes, link
 * and permissions in step. Reads build a Target from its row, attributes and a merge of
 * resource-level and target-level permissions, and cache the result per resource/target pair;
 * writes evict those keys. batchTarget runs one batch type over many resource ids in a single
 * transaction, and deleteAll removes resources along with what hangs from them.
 */
package cn.synorix.liankong.policy.service.impl;

import cn.synorix.liankong.db.policy.entity.AttributeEntity;
import cn.synorix.liankong.db.policy.entity.PermissionEntity;
import cn.synorix.liankong.db.policy.entity.ResourceEntity;
import cn.synorix.liankong.db.policy.entity.TargetAuthEntity;
import cn.synorix.liankong.db.policy.entity.TargetEntity;
import cn.synorix.liankong.db.policy.mapper.TargetMapper;
import cn.synorix.liankong.policy.constant.PolicyCode;
import cn.synorix.liankong.policy.constant.PolicyConstant;
import cn.synorix.liankong.policy.handler.PolicyAssert;
import cn.synorix.liankong.policy.model.Permission;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.model.Target;
import cn.synorix.liankong.policy.model.TargetBatch;
import cn.synorix.liankong.policy.types.AuthorizationTypes;
import cn.synorix.liankong.policy.types.BatchTypes;
import cn.synorix.liankong.policy.types.ResourceAccessTypes;
import cn.synorix.liankong.policy.types.StateTypes;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.Cache;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

@Service
public class TargetServiceImpl extends ServiceImpl<TargetMapper, TargetEntity> {
    private static final Logger log = LoggerFactory.getLogger(TargetServiceImpl.class);

    @Autowired
    private AttributeServiceImpl attributeService;

    @Autowired
    private PermissionServiceImpl permissionService;

    @Autowired
    private ResourceServiceImpl resourceService;

    @Autowired
    private TargetAuthServiceImpl targetAuthService;

    /**
     * Holds fully built Target objects (attributes plus merged permissions) per resource/target
     * pair. getTargetInfo fills it, and the update and remove paths evict from it.
     */
    @Autowired
    @Qualifier(value = PolicyConstant.CACHE_NAME_TARGET)
    private Cache targetCache;

    /**
     * Every cache key is this prefix plus resourceId, ":" and targetId. For example, resource 7
     * and target 42 give "resourceId:targetId:7:42". The key is built in three places, and all
     * three must build it the same way or eviction will miss entries.
     */
    private final String cache_prefix = "resourceId:targetId:";

    /**
     * 根据资源id查询目标列表
     *
     * @param resourceId
     * @param baseForm
     * @return
     */
    public List<Target> getTargetListByResourceId(Long resourceId, BaseForm baseForm) {
        log.info("授权服务:查询目标列表，资源id=[{}],分页数据=[{}]", resourceId, baseForm);

        // 入库记录之间是关联的，先找到关联id
        LambdaQueryWrapper<TargetAuthEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Link rows are matched on their authorization id column using the resource id itself,
        // while target rows are keyed by the auth id that resourceService derives from the
        // resource.
        queryWrapper.eq(TargetAuthEntity::getAuthorizationId, resourceId);
        List<Long> targetIds = targetAuthService.list(queryWrapper)
                .stream().map(TargetAuthEntity::getTargetId)
                .collect(Collectors.toList());

        // 再查询目标和属性
        List<Target> list = Lists.newArrayList();
        // Returning early keeps listByIds from being called with an empty id list.
        if (targetIds.isEmpty()) {
            return list;
        }
        // Each target costs one cache lookup, and on a miss several attribute, permission and link
        // queries, so a long list means many round trips.
        super.listByIds(targetIds).stream().forEach(targetEntity -> {
            Target target = new Target();
            BeanUtils.copyProperties(targetEntity, target);
            // The model's state is set explicitly from the stored raw value through
            // StateTypes.init, rather than being left to the property copy.
            target.setState(StateTypes.init(targetEntity.getState()));

            // 查询属性(从缓存中获取)
            getTargetInfo(resourceId, target);

            list.add(target);
        });

        return list;
    }

    /**
     * 保存或更新目标信息
     *
     * @param resourceId
     * @param targets
     */
    public void saveOrUpdateTarget(Long resourceId, List<Target> targets) {
        log.info("授权服务:更新目标属性和权限，资源id=[{}],目标列表=[{}]", resourceId, targets);
        // A null or empty list does nothing and does not even resolve the resource's auth id.
        if (ObjectUtils.isEmpty(targets)) {
            return;
        }

        // 根据资源id获取授权id
        Long authId = resourceService.getAuthIdById(resourceId);

        LambdaQueryWrapper<TargetEntity> queryWrapper = new LambdaQueryWrapper<>();
        targets.stream().forEach(target -> {
            // map copies type, value and state, so every incoming target must carry a non-null
            // state or this line throws.
            TargetEntity targetEntity = map(target);
            targetEntity.setAuthorizationId(authId);
            // The wrapper is shared across iterations. setEntity replaces the condition each time,
            // so a lookup matches only the current target's authorization id, type and value,
            // whatever its state; a found target takes the given state.
            queryWrapper.setEntity(TargetEntity.builder().authorizationId(authId).type(target.getType()).value(target.getValue()).build());
            // getOne expects at most one row per auth id, type and value, which is what this
            // method keeps by saving only when none is found.
            TargetEntity one = super.getOne(queryWrapper);
            if (Objects.isNull(one)) {
                // For a new row the create date is stamped, and the id generated on save is copied
                // into the target so the attribute, link and permission steps below use it.
                targetEntity.setCreateDate(LocalDateTime.now());
                super.save(targetEntity);
                target.setId(targetEntity.getId());
            } else {
                target.setId(one.getId());
                // Overwrites the existing row's type, value, state and auth id. The cached copy is
                // then evicted so the next read rebuilds it from the new data.
                super.updateById(targetEntity.setId(one.getId()));
                String key = new StringBuilder(cache_prefix).append(resourceId).append(":").append(target.getId()).toString();
                targetCache.evict(key);
            }

            // 更新属性
            saveAttribute(target.getAttrs(), target.getId(), target.getType());

            // The link is looked up by resource id and target id and reused if present, so
            // permissions saved earlier stay owned by the same link id.
            TargetAuthEntity targetAuthEntity = TargetAuthEntity.builder().authorizationId(resourceId).targetId(target.getId()).build();
            QueryWrapper<TargetAuthEntity> targetAuthWrapper = new QueryWrapper<>();
            targetAuthWrapper.setEntity(targetAuthEntity);
            TargetAuthEntity targetAuth = targetAuthService.getOne(targetAuthWrapper);
            // After save, the generated id is back-filled into targetAuthEntity; otherwise the
            // existing id is copied in. Either way its id is the permission owner id below.
            if (Objects.isNull(targetAuth)) {
                targetAuthService.save(targetAuthEntity);
            } else {
                targetAuthEntity.setId(targetAuth.getId());
            }

            List<Permission> permissions = target.getPermissions();
            // A null permission list skips permission handling entirely, and an empty list changes
            // nothing.
            if (Objects.nonNull(permissions)) {
                permissions.stream().forEach(permission -> {
                    // Permissions are matched by owner (link id), owner type TARGET and name only.
                    // The value is not part of the match, so sending an existing name with a new
                    // value overwrites that value in place.
                    PermissionEntity targetPermission = PermissionEntity.builder()
                            .ownerId(targetAuthEntity.getId())
                            .ownerType(AuthorizationTypes.TARGET.getValue())
                            .name(permission.getName())
                            .build();
                    LambdaQueryWrapper permissionWrapper = new LambdaQueryWrapper();
                    permissionWrapper.setEntity(targetPermission);
                    PermissionEntity permissionEntity = permissionService.getOne(permissionWrapper);
                    if (Objects.isNull(permissionEntity)) {
                        targetPermission.setValue(permission.getValue());
                        permissionService.save(targetPermission);
                    } else {
                        targetPermission.setId(permissionEntity.getId());
                        targetPermission.setValue(permission.getValue());
                        permissionService.updateById(targetPermission);
                    }
                });
            }
        });
    }

    /**
     * 根据资源id删除目标
     *
     * @param resourceId
     * @param targets
     */
    public void removeTargetByResourceId(Long resourceId, List<Target> targets) {
        log.info("授权服务:删除目标属性和权限，资源id=[{}],目标列表=[{}]", resourceId, targets);

        // A null or empty list fails through PolicyAssert with TARGET_NULL before any lookup.
        PolicyAssert.notEmpty(targets, PolicyCode.TARGET_NULL);
        // 根据资源id获取授权id
        Long authId = resourceService.getAuthIdById(resourceId);

        LambdaQueryWrapper<TargetEntity> queryWrapper = new LambdaQueryWrapper<>();
        targets.stream().forEach(target -> {
            // Unlike getTargetByResourceId, state is not part of this lookup, so a target is found
            // whatever its stored state.
            TargetEntity targetEntity = TargetEntity.builder()
                    .authorizationId(authId)
                    .type(target.getType())
                    .value(target.getValue())
                    .build();
            queryWrapper.setEntity(targetEntity);
            TargetEntity entity = super.getOne(queryWrapper);
            // A target with no matching row is skipped; the return only ends this lambda call, and
            // the loop goes on with the next target.
            if (Objects.isNull(entity)) {
                return;
            }

            // Evicted first, so even a removal of only some permissions forces the next read to
            // rebuild the merged permissions.
            String key = new StringBuilder(cache_prefix).append(resourceId).append(":").append(entity.getId()).toString();
            targetCache.evict(key);

            // 查询目标权限关联关系，后面用于删除权限
            LambdaQueryWrapper<TargetAuthEntity> targetAuthWrapper = new LambdaQueryWrapper<>();
            targetAuthWrapper.eq(TargetAuthEntity::getAuthorizationId, resourceId)
                    .eq(TargetAuthEntity::getTargetId, entity.getId());
            // A link row for this resource and target is required here, because the result is
            // dereferenced directly.
            Long targetAuthId = targetAuthService.getOne(targetAuthWrapper).getId();

            // A null permission list means the whole target is removed: row, attributes, link and
            // all of the link's permissions. A non-null list, even an empty one, removes only the
            // named permissions and leaves the target and its link in place.
            if (Objects.isNull(target.getPermissions())) {
                // 删除目标
                super.removeById(entity.getId());
                // 删除属性
                removeAttribute(entity.getId(), entity.getType());

                // 删除目标权限关联关系
                targetAuthService.removeById(targetAuthId);
                // 删除关联关系下的所有权限数据
                LambdaQueryWrapper<PermissionEntity> delWrapper = new LambdaQueryWrapper<>();
                // Deletes every TARGET-type permission owned by the link just removed, so no
                // permission rows point at a missing link.
                delWrapper.eq(PermissionEntity::getOwnerId, targetAuthId)
                        .eq(PermissionEntity::getOwnerType, AuthorizationTypes.TARGET.getValue());
                permissionService.remove(delWrapper);
                return;
            }

            target.getPermissions().stream().forEach(permission -> {
                // 删除关联关系下指定名称的权限数据
                LambdaQueryWrapper<PermissionEntity> delWrapper = new LambdaQueryWrapper<>();
                // Only the permission's name is used; its value in the request is ignored.
                delWrapper.eq(PermissionEntity::getOwnerId, targetAuthId)
                        .eq(PermissionEntity::getOwnerType, AuthorizationTypes.TARGET.getValue())
                        .eq(PermissionEntity::getName, permission.getName());
                permissionService.remove(delWrapper);
            });
        });
    }

    /**
     * Deletes every attribute row whose owner id and owner type both match.
     */
    private void removeAttribute(Long ownerId, String ownerType) {
        AttributeEntity attribute = AttributeEntity.builder()
                .ownerId(ownerId)
                .ownerType(ownerType)
                .build();
        attributeService.remove(new LambdaQueryWrapper<AttributeEntity>().setEntity(attribute));
    }

    /**
     * Uses each resource's own id and type as the owner, so the list must be read before the
     * resources are deleted.
     */
    private void removeAttribute(List<ResourceEntity> owners) {
        owners.forEach(owner -> removeAttribute(owner.getId(), owner.getType()));
    }

    /**
     * Deletes permissions whose owner id is in the list and whose owner type matches the given
     * value.
     */
    private void removePermissions(List<Long> ownerId, AuthorizationTypes ownerType) {
        permissionService.remove(new LambdaQueryWrapper<PermissionEntity>().in(PermissionEntity::getOwnerId, ownerId)
                .eq(PermissionEntity::getOwnerType, ownerType.getValue()));
    }


    /**
     * Builds a match entity from type, value and state only; id, auth id, attributes and
     * permissions are not copied.
     */
    private TargetEntity map(Target target) {
        return TargetEntity.builder()
                .type(target.getType())
                .value(target.getValue())
                .state(target.getState().getValue())
                .build();
    }

    /**
     * Upserts one attribute row per map entry, keyed by name, owner id and owner type. Keys and
     * values are stored through String.valueOf, so a null value is saved as the text "null".
     * Attributes missing from the map are left untouched, and a null map does nothing.
     */
    private void saveAttribute(HashMap attrs, Long ownerId, String ownerType) {
        if (Objects.nonNull(attrs)) {
            attrs.forEach((k, v) -> {
                AttributeEntity attribute = AttributeEntity.builder()
                        .name(String.valueOf(k))
                        .ownerId(ownerId)
                        .ownerType(ownerType)
                        .build();
                AttributeEntity one = attributeService.getOne(new LambdaQueryWrapper<AttributeEntity>().setEntity(attribute));
                if (Objects.isNull(one)) {
                    attribute.setValue(String.valueOf(v));
                    attributeService.save(attribute);
                } else {
                    attribute.setId(one.getId());
                    attribute.setValue(String.valueOf(v));
                    attributeService.updateById(attribute);
                }
            });
        }
    }

    private void getTargetInfo(Long resourceId, Target target) {
        // 实现优先从缓存中获取数据
        String key = new StringBuilder(cache_prefix).append(resourceId).append(":").append(target.getId()).toString();
        // A missing entry comes back as null, and isEmpty treats that as a miss.
        Target result = targetCache.get(key, Target.class);
        if (!ObjectUtils.isEmpty(result)) {
            // 命中缓存时，把缓存中的属性和权限带回调用方的对象
            target.setAttrs(result.getAttrs());
            target.setPermissions(result.getPermissions());
            return;
        }

        // Attributes are owned by the target id with the target's type as the owner type, the same
        // pairing saveAttribute and removeAttribute use.
        AttributeEntity attribute = AttributeEntity
                .builder()
                .ownerId(target.getId())
                .ownerType(target.getType())
                .build();
        List<AttributeEntity> attributeList = attributeService.list(new LambdaQueryWrapper<AttributeEntity>().setEntity(attribute));
        // Maps attribute name to value; if two rows share a name, the later one in the list wins.
        HashMap attrs = new HashMap();

        attributeList.stream().forEach(attributeEntity ->
                attrs.put(attributeEntity.getName(), attributeEntity.getValue())
        );

        target.setAttrs(attrs);

        // 获取资源的权限
        LambdaQueryWrapper<PermissionEntity> wrapper = new LambdaQueryWrapper<>();
        // Resource-level permissions are owned directly by the resource id with owner type
        // RESOURCE, not through a link row.
        wrapper.eq(PermissionEntity::getOwnerId, resourceId)
                .eq(PermissionEntity::getOwnerType, AuthorizationTypes.RESOURCE.getValue());
        List<Permission> permissions = permissionService.list(wrapper)
                .stream().map(permissionEntity -> {
                    Permission permission = new Permission();
                    BeanUtils.copyProperties(permissionEntity, permission);
                    return permission;
                }).collect(Collectors.toList());

        // 查询目标权限关联关系
        LambdaQueryWrapper<TargetAuthEntity> targetWrapper = new LambdaQueryWrapper<>();
        targetWrapper.eq(TargetAuthEntity::getAuthorizationId, resourceId)
                .eq(TargetAuthEntity::getTargetId, target.getId());

        // Needs the link row for this resource and target, because target permissions are owned by
        // the link id.
        Long targetAuthId = targetAuthService.getOne(targetWrapper).getId();

        // 查询目标的权限集,相同权限名的，目标的优先
        LambdaQueryWrapper<PermissionEntity> targetPermissionWrapper = new LambdaQueryWrapper<>();
        targetPermissionWrapper.eq(PermissionEntity::getOwnerId, targetAuthId)
                .eq(PermissionEntity::getOwnerType, AuthorizationTypes.TARGET.getValue());
        List<Permission> targetPermissions = permissionService.list(targetPermissionWrapper)
                .stream().map(permissionEntity -> {
                    Permission permission = new Permission();
                    BeanUtils.copyProperties(permissionEntity, permission);
                    return permission;
                }).collect(Collectors.toList());

        // Target permissions win over resource permissions of the same name. For example, if the
        // resource has read=1 and write=1 and the target has write=0, the result is write=0
        // followed by read=1: target entries first, then resource entries whose names are not
        // already taken.
        permissions.stream().forEach(permission -> {
            Optional<Permission> first = targetPermissions.stream().filter(targetPermission ->
                    targetPermission.getName().equals(permission.getName())).findFirst();
            if (!first.isPresent()) {
                targetPermissions.add(permission);
            }
        });

        target.setPermissions(targetPermissions);

        // The key includes the resource id because the merged permissions depend on the resource
        // as well as the target.
        targetCache.put(key, target);
    }

    /**
     * 根据资源id查询目标
     *
     * @param resourceId 资源id
     * @param target     目标
     * @return
     */
    public Target getTargetByResourceId(Long resourceId, Target target) {
        // Returns the caller's own Target object, filled in with id, attributes and permissions.
        log.info("授权服务:查询单个目标属性和权限，资源id=[{}],目标=[{}]", resourceId, target);
        // 根据资源id获取授权id
        Long authId = resourceService.getAuthIdById(resourceId);
        TargetEntity targetEntity = map(target);
        targetEntity.setAuthorizationId(authId);

        LambdaQueryWrapper<TargetEntity> queryWrapper = new LambdaQueryWrapper<>();
        // map includes state, so the match is on auth id, type, value and state together; a target
        // stored with a different state is not found.
        queryWrapper.setEntity(targetEntity);
        TargetEntity one = super.getOne(queryWrapper);
        // Fails with NOT_FIND when no row matches, before any attribute or permission lookup.
        PolicyAssert.notEmpty(one, PolicyCode.NOT_FIND);
        // The id must be set before getTargetInfo, which builds the cache key and owner conditions
        // from it.
        target.setId(one.getId());

        // 查询属性和权限
        getTargetInfo(resourceId, target);

        return target;
    }

    /**
     * 根据目标查询资源列表
     *
     * @param targets 目标列表
     * @return
     */
    public List<Resource> getResourcesByTarget(List<Target> targets) {
        log.info("授权服务:查询目标绑定的资源列表，target=[{}]", targets);

        // 根据目标查询目标id
        List<Long> list = Lists.newArrayList();

        // 复用同一个queryWrapper，每个目标替换一次实体条件
        LambdaQueryWrapper<TargetEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Each condition carries type, value and state, with the auth id left null; under
        // MyBatis-Plus's default null-skipping field strategy, this matches the target under any
        // resource.
        targets.stream().map(this::map).forEach(targetEntity -> {
            queryWrapper.setEntity(targetEntity);
            List<Long> ids = super.list(queryWrapper)
                    .stream().map(TargetEntity::getId)
                    .collect(Collectors.toList());
            list.addAll(ids);
        });

        // No matching targets returns an empty list, which also keeps the IN query below from
        // receiving an empty list.
        if (ObjectUtils.isEmpty(list)) {
            return Lists.newArrayList();
        }

        // 根据目标id查资源列表
        LambdaQueryWrapper<TargetAuthEntity> targetAuthQuery = new LambdaQueryWrapper<>();
        targetAuthQuery.in(TargetAuthEntity::getTargetId, list);

        // Link rows store the resource id as their authorization id, so these values are passed
        // straight to resourceService.listByIds as resource ids.
        List<Long> authorizationIds = targetAuthService.list(targetAuthQuery)
                .stream().map(TargetAuthEntity::getAuthorizationId)
                .collect(Collectors.toList());

        List<ResourceEntity> resourceList = resourceService.listByIds(authorizationIds);

        return resourceList.stream().map(resourceEntity -> {
            Resource resource = new Resource();
            BeanUtils.copyProperties(resourceEntity, resource);
            // The access type is converted from the stored string by ResourceAccessTypes.valueOf.
            resource.setAccessTypes(ResourceAccessTypes.valueOf(resourceEntity.getAccessType()));
            return resource;
        }).collect(Collectors.toList());
    }

    /**
     * 批量，说是批量处理实际上也是for循环执行单个任务
     *
     * @param targetBatch
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public List<Long> batchTarget(TargetBatch targetBatch) {
        // rollbackFor Exception rolls back every resource's changes in the batch when any
        // exception, checked or not, escapes.
        log.info("授权服务:批处理crud,参数=[{}]", targetBatch);
        BatchTypes batchTypes = targetBatch.getBatchTypes();
        List<Long> resourceIds = targetBatch.getResourceIds();
        List<Target> targets = targetBatch.getTargets();
        List<Long> result = Lists.newArrayList();

        // No resource ids returns an empty list before the batch type is even read.
        if (ObjectUtils.isEmpty(resourceIds)) {
            return Lists.newArrayList();
        }

        // Batch types are compared by name, so batchTypes must be non-null. add and update both
        // run saveOrUpdateTarget. Only select fills the result; every other type returns an empty
        // list.
        if (ObjectUtils.nullSafeEquals(BatchTypes.add.name(), batchTypes.name())) {
            resourceIds.stream().forEach(resourceId -> saveOrUpdateTarget(resourceId, targets));
        }

        if (ObjectUtils.nullSafeEquals(BatchTypes.delete.name(), batchTypes.name())) {
            resourceIds.stream().forEach(resourceId -> removeTargetByResourceId(resourceId, targets));
        }

        if (ObjectUtils.nullSafeEquals(BatchTypes.update.name(), batchTypes.name())) {
            resourceIds.stream().forEach(resourceId -> saveOrUpdateTarget(resourceId, targets));
        }

        if (ObjectUtils.nullSafeEquals(BatchTypes.deleteAll.name(), batchTypes.name())) {
            deleteAll(resourceIds);
        }

        if (ObjectUtils.nullSafeEquals(BatchTypes.select.name(), batchTypes.name())) {
            // Only the first target is checked, so select needs a non-empty target list. The
            // result is the ids of the resources where that target and its link both exist.
            Target target = targets.get(0);
            resourceIds.stream().forEach(resourceId -> {
                Target targetByResourceId = getTarget(resourceId, target);
                if (!ObjectUtils.isEmpty(targetByResourceId)) {
                    result.add(resourceId);
                }
            });
        }

        return result;
    }

    /**
     * 根据资源和目标查询目标，只判断是否存在目标即可
     *
     * @param resourceId
     * @param target
     * @return
     */
    private Target getTarget(Long resourceId, Target target) {
        log.info("授权服务:查询单个目标基础信息，资源id=[{}],目标=[{}]", resourceId, target);
        // 根据资源id获取授权id
        Long authId = resourceService.getAuthIdById(resourceId);
        TargetEntity targetEntity = map(target);
        targetEntity.setAuthorizationId(authId);

        LambdaQueryWrapper<TargetEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.setEntity(targetEntity);
        // The match includes state through map, as in getTargetByResourceId.
        TargetEntity one = super.getOne(queryWrapper);
        if (Objects.isNull(one)) {
            return null;
        }
        // Only checks that the target and its link exist, and gives null when either is missing.
        // No attributes or permissions are read and the cache is not touched.
        target.setId(one.getId());

        LambdaQueryWrapper<TargetAuthEntity> targetWrapper = new LambdaQueryWrapper<>();
        targetWrapper.eq(TargetAuthEntity::getAuthorizationId, resourceId)
                .eq(TargetAuthEntity::getTargetId, one.getId());

        TargetAuthEntity targetAuth = targetAuthService.getOne(targetWrapper);
        // Returns null when the target row exists but has no link to this resource, so select
        // counts only linked targets.
        if (Objects.isNull(targetAuth)) {
            return null;
        }

        return target;
    }

    /**
     * 根据资源id批量删除资源下的所有权限
     *
     * @param resourceIds
     */
    private void deleteAll(List<Long> resourceIds) {
        log.info("授权服务:批量删除授权信息，resourceId=[{}]", resourceIds);
        // Attributes are removed by each resource's id and type, permissions by the resource ids
        // with owner type RESOURCE.
        List<ResourceEntity> resources = resourceService.listByIds(resourceIds);
        // The resources are read before removal so that removeAttribute can still use their ids
        // and types.
        resourceService.removeByIds(resourceIds);
        removeAttribute(resources);
        removePermissions(resourceIds, AuthorizationTypes.RESOURCE);

        // Collects every link whose authorization id is one of the removed resource ids.
        List<TargetAuthEntity> list = targetAuthService.list(new LambdaQueryWrapper<TargetAuthEntity>().in(TargetAuthEntity::getAuthorizationId, resourceIds));

        List<Long> targetIds = list
                .stream().map(TargetAuthEntity::getTargetId)
                .collect(Collectors.toList());
        // With no links there are no targets or target permissions to remove, so the rest is
        // skipped.
        if (!ObjectUtils.isEmpty(targetIds)) {
            // Removes every target row linked to any of these resources.
            super.removeByIds(targetIds);

            List<Long> targetAuthIds = list.stream().map(TargetAuthEntity::getId)
                    .collect(Collectors.toList());

            targetAuthService.removeByIds(targetAuthIds);
            // Target permissions are owned by link ids, so they are removed by the link ids
            // collected above, after the links themselves.
            removePermissions(targetAuthIds, AuthorizationTypes.TARGET);
        }
    }
}
