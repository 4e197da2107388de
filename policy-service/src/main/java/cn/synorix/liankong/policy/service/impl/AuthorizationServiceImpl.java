/*
 * Persists and checks access grants that tie resources, their permissions and targets together
 * through MyBatis-Plus services. createAuthorization writes a grant in a fixed order: grant row,
 * resources with attributes, resource permissions, targets with attributes, then resource-target
 * link rows. It copies generated ids back into the request models so later steps can read them.
 * checkAuthorization walks the same tables in reverse to return what a batch of targets may do on
 * given resources, and map assembles that result. deleteAuthorization removes links, permissions
 * and targets, and addMultiAuthorization re-shares an existing grant after mergePermission's page,
 * edit-type and expiry checks pass. The instance field save, set from the configured server type,
 * switches every writer between plain inserts and get-or-create.
 */
package cn.synorix.liankong.policy.service.impl;

import cn.synorix.liankong.db.policy.entity.AttributeEntity;
import cn.synorix.liankong.db.policy.entity.AuthorizationEntity;
import cn.synorix.liankong.db.policy.entity.PermissionEntity;
import cn.synorix.liankong.db.policy.entity.ResourceEntity;
import cn.synorix.liankong.db.policy.entity.TargetAuthEntity;
import cn.synorix.liankong.db.policy.entity.TargetEntity;
import cn.synorix.liankong.db.policy.mapper.AuthorizationMapper;
import cn.synorix.liankong.policy.conf.ConfigServerType;
import cn.synorix.liankong.policy.constant.PolicyCode;
import cn.synorix.liankong.policy.constant.PolicyConstant;
import cn.synorix.liankong.policy.handler.PolicyAssert;
import cn.synorix.liankong.policy.handler.PolicyException;
import cn.synorix.liankong.policy.model.Authorization;
import cn.synorix.liankong.policy.model.Permission;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.model.Target;
import cn.synorix.liankong.policy.model.TargetBatch;
import cn.synorix.liankong.policy.types.AuthorizationTypes;
import cn.synorix.liankong.policy.types.EnumServerType;
import cn.synorix.liankong.policy.types.ResourceAccessTypes;
import cn.synorix.liankong.policy.types.StateTypes;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.beust.jcommander.internal.Lists;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StopWatch;

/**
 * Extends the MyBatis-Plus service for AuthorizationEntity, so super.save in saveAuthorization
 * writes the grant row through AuthorizationMapper while the other tables go through the injected
 * services.
 */
@Service
public class AuthorizationServiceImpl extends ServiceImpl<AuthorizationMapper, AuthorizationEntity> {

    private final static Logger log = LoggerFactory.getLogger(AuthorizationServiceImpl.class);

    /**
     * Its name is compared with EnumServerType.LK at the start of createAuthorization and
     * deleteAuthorization to pick the write mode.
     */
    @Autowired
    private ConfigServerType serverType;

    @Autowired
    private PermissionServiceImpl permissionService;

    @Autowired
    private ResourceServiceImpl resourceService;

    @Autowired
    private TargetServiceImpl targetService;


    @Autowired
    private AttributeServiceImpl attributeService;

    @Autowired
    private TargetAuthServiceImpl targetAuthService;


    /**
     * Set at the start of createAuthorization and deleteAuthorization and read by every save
     * helper. True means rows are always inserted; false means each row is first looked up by its
     * fields and inserted only when missing. As an instance field of this bean, it holds whatever
     * the most recent entry call assigned.
     */
    private boolean save;

    /**
     * 创建授权
     */
    public List<Resource> createAuthorization(Authorization authorization) {
        log.info("授权服务:创建授权信息,参数authorization=[{}]", authorization);
        List<Resource> resources = authorization.getResources();
        // Must run before any helper, since saveResource, savePermission, saveTarget,
        // saveTargetAuth and saveAttribute all branch on this flag.
        save = Objects.equals(EnumServerType.LK, serverType.getName());
        // 存储授权信息
        long authorizationId = PolicyConstant.AUTHOR_ID;
        // In LK mode a fresh grant row supplies the id. Otherwise every resource and target
        // carries the fixed PolicyConstant.AUTHOR_ID, so rows from earlier calls share that id and
        // can be found by the get-or-create lookups.
        if (save) {
            authorizationId = saveAuthorization(authorization);
        }
        // 存储资源
        saveResource(authorizationId, resources);
        // 授权集-资源-权限
        savePermission(resources, authorization.getPermissions());
        // 对象集
        List<Target> targets = authorization.getTargets();
        // Must stay after saveResource and before saveTargetAuth. saveResource writes ids into the
        // Resource models and saveTarget into the Target models, and saveTargetAuth reads both, so
        // reordering would link null ids. Example: 2 resources and 3 targets yield 6 link rows,
        // and 2 resources with 4 permissions yield 8 permission rows.
        saveTarget(authorizationId, authorization.getTargets());

        // 对象集-授权集关系
        saveTargetAuth(resources, targets);
        // Returns the same Resource objects the caller passed in, now carrying their database ids.
        return resources;
    }

    /**
     * 保存资源
     *
     * @param authorizationId 授权集ID
     * @param resources       资源集合
     * @return 保存后资源
     */
    private List<Resource> saveResource(long authorizationId, List<Resource> resources) {
        // One wrapper is reused for every resource; setEntity replaces its match entity each time,
        // so each lookup uses only the current resource's fields.
        LambdaQueryWrapper<ResourceEntity> queryWrapper = new LambdaQueryWrapper<>();
        resources.stream().forEach(resourceModel -> {

            // The request's authorization id goes into both authorizationId and
            // authorizationOriginId, so the two columns hold the same id for resources written
            // here.
            ResourceEntity resourceEntity = ResourceEntity.builder()
                    .accessType(resourceModel.getAccessTypes().getValue())
                    .name(resourceModel.getName())
                    .value(resourceModel.getValue())
                    .type(resourceModel.getType())
                    .authorizationId(authorizationId)
                    .authorizationOriginId(authorizationId)
                    .state(resourceModel.getState().getValue())
                    .build();
            // Get-or-create when save is false. An existing row with the same access type, name,
            // value, type, authorization id and state is reused by copying its id, so repeated
            // calls do not duplicate resources.
            if (save) {
                resourceService.save(resourceEntity);
            } else {
                queryWrapper.setEntity(resourceEntity);
                ResourceEntity one = resourceService.getOne(queryWrapper);
                if (Objects.isNull(one)) {
                    resourceService.save(resourceEntity);
                } else {
                    resourceEntity.setId(one.getId());
                }
            }
            // 保存后的资源
            resourceModel.setId(resourceEntity.getId());

            //存储属性集
            saveAttribute(resourceModel.getAttrs(), resourceEntity.getId(), resourceEntity.getType());

        });

        // createAuthorization ignores this return value; it relies on the ids set on the models in
        // place.
        return resources;
    }

    /**
     * Stores each map entry as one attribute row owned by the given id, turning key and value into
     * text with String.valueOf, so a null value is stored as the string "null". The owner type is
     * the resource's or target's own type string. A null map writes nothing. In non-LK mode an
     * entry is inserted only when no row with the same name, value, owner id and owner type
     * exists, and unlike resources no id is copied back.
     */
    private void saveAttribute(Map attrs, Long ownerId, String ownerType) {
        if (Objects.nonNull(attrs)) {
            attrs.forEach((key, value) -> {
                AttributeEntity attribute = AttributeEntity.builder()
                        .name(String.valueOf(key))
                        .ownerId(ownerId)
                        .value(String.valueOf(value))
                        .ownerType(ownerType).build();
                if (save) {
                    attributeService.save(attribute);
                } else {
                    AttributeEntity one = attributeService.getOne(new LambdaQueryWrapper<AttributeEntity>().setEntity(attribute));
                    if (Objects.isNull(one)) {
                        attributeService.save(attribute);
                    }
                }
            });
        }
    }

    /**
     * 存储权限集（实际存储集，用户行为集）
     */
    private void savePermission(List<Resource> list, List<Permission> permissions) {
        // A null or empty permission list skips the step entirely, so resources are stored with no
        // permission rows.
        boolean permissionsIsNull = permissions == null || permissions.isEmpty();
        if (permissionsIsNull) {
            return;
        }
        // Every permission in the request is written for every resource, owned by the resource id
        // with owner type RESOURCE; the resource ids must already be set by saveResource. Example:
        // resources 11 and 12 with permissions readPage and editType give four rows.
        for (Resource resource : list) {
            for (Permission permission : permissions) {
                PermissionEntity permissionEntity = PermissionEntity.builder()
                        // 资源ID
                        .ownerId(resource.getId())
                        // 作用于
                        .ownerType(AuthorizationTypes.RESOURCE.getValue())
                        // 名称
                        .name(permission.getName())
                        // 值
                        .value(permission.getValue())
                        .build();
                // createDate is set only just before an insert, so the lookup entity in the non-LK
                // branch carries no timestamp.
                if (save) {
                    permissionEntity.setCreateDate(LocalDateTime.now());
                    permissionService.save(permissionEntity);
                } else {
                    LambdaQueryWrapper queryWrapper = new LambdaQueryWrapper<PermissionEntity>().setEntity(permissionEntity);
                    PermissionEntity one = permissionService.getOne(queryWrapper);
                    if (Objects.isNull(one)) {
                        permissionEntity.setCreateDate(LocalDateTime.now());
                        permissionService.save(permissionEntity);
                    }
                }

            }
        }
    }

    /**
     * 存储目标集
     */
    private void saveTarget(long authorizationId, List<Target> targets) {
        // Null or empty targets skip the step, which also leaves saveTargetAuth with nothing to
        // link.
        boolean targetsIsNull = targets == null || targets.isEmpty();
        if (targetsIsNull) {
            return;
        }
        LambdaQueryWrapper queryWrapper = new LambdaQueryWrapper();
        targets.stream().forEach(targetModel -> {
            TargetEntity targetEntity = TargetEntity.builder()
                    .authorizationId(authorizationId)
                    .type(targetModel.getType())
                    .value(targetModel.getValue())
                    .state(targetModel.getState().getValue())
                    .build();
            // Same get-or-create pattern as saveResource. A target matches on authorization id,
            // type, value and state, and an existing row lends its id to the model.
            if (save) {
                targetEntity.setCreateDate(LocalDateTime.now());
                targetService.save(targetEntity);
            } else {
                queryWrapper.setEntity(targetEntity);
                TargetEntity one = targetService.getOne(queryWrapper);
                if (Objects.isNull(one)) {
                    targetEntity.setCreateDate(LocalDateTime.now());
                    targetService.save(targetEntity);
                } else {
                    targetEntity.setId(one.getId());
                }
            }

            // The id set here is what saveTargetAuth reads through Target::getId.
            targetModel.setId(targetEntity.getId());

            //存储属性集
            saveAttribute(targetModel.getAttrs(), targetEntity.getId(), targetEntity.getType());
        });
    }

    /**
     * 存储目标关联集
     */
    private void saveTargetAuth(List<Resource> resources, List<Target> targets) {
        // If either list is null or empty, there is nothing to link.
        boolean targetsIsNull = targets == null || targets.isEmpty();
        boolean resourceIsNull = resources == null || resources.isEmpty();
        if (targetsIsNull || resourceIsNull) {
            return;
        }
        // 资源ID
        List<Long> resourceIds = resources.stream().map(Resource::getId).collect(Collectors.toList());
        // 目标ID
        List<Long> targetIds = targets.stream().map(Target::getId).collect(Collectors.toList());

        LambdaQueryWrapper queryWrapper = new LambdaQueryWrapper();
        for (Long resourceId : resourceIds) {

            for (Long targetId : targetIds) {
                // Writes one link per resource-target pair. The link's authorizationId column
                // receives the resource id, not the grant id, and checkAuthorization, map and
                // deleteAuthorization all read it back as a resource id. New links are always
                // ENABLE.
                TargetAuthEntity targetAuthEntity = TargetAuthEntity.builder()
                        .authorizationId(resourceId)
                        .targetId(targetId)
                        .state(StateTypes.ENABLE.value)
                        .build();
                if (save) {
                    targetAuthEntity.setCreateDate(LocalDateTime.now());
                    targetAuthService.save(targetAuthEntity);
                } else {
                    // Non-LK mode inserts a link only if the same resource, target and ENABLE
                    // state combination is absent.
                    queryWrapper.setEntity(targetAuthEntity);
                    TargetAuthEntity one = targetAuthService.getOne(queryWrapper);
                    if (Objects.isNull(one)) {
                        targetAuthEntity.setCreateDate(LocalDateTime.now());
                        targetAuthService.save(targetAuthEntity);
                    }
                }

            }

        }
    }

    /**
     * 存储授权信息
     */
    private Long saveAuthorization(Authorization authorization) {
        // Builds a grant row holding only creation time, ENABLE state and ORIGIN type; the
        // request's data lives in the resource, permission and target tables.
        AuthorizationEntity authorizationEntity = AuthorizationEntity.builder()
                .createDate(LocalDateTime.now())
                .build();
        authorizationEntity.setState(StateTypes.ENABLE.getValue());
        authorizationEntity.setType(AuthorizationTypes.ORIGIN.getValue());
        super.save(authorizationEntity);

        // The generated id is filled in by super.save, and createAuthorization stamps it on each
        // resource and target.
        return authorizationEntity.getId();
    }

    /**
     * 授权验证
     */
    public List<Resource> checkAuthorization(TargetBatch targetBatch) {
        log.info("授权服务:验证授权信息,参数authorization=[{}]", targetBatch);
        List<Target> targetParam = targetBatch.getTargets();
        List<Long> resourceIds = targetBatch.getResourceIds();
        // 查出资源
        List<ResourceEntity> resources = resourceService.listByIds(resourceIds).stream().filter(Objects::nonNull).collect(Collectors.toList());
        PolicyAssert.notEmpty(resources, PolicyCode.PERMISSION_NOT_FIND);

        List<Resource> result = Lists.newArrayList();
        // PUBLIC resources are returned regardless of the targets in the batch. Each carries every
        // permission whose owner id equals the resource id; this query does not filter on owner
        // type.
        resources.stream().filter(resourceEntity -> ObjectUtils.nullSafeEquals(resourceEntity.getAccessType(), ResourceAccessTypes.PUBLIC.getValue()))
                .filter(Objects::nonNull)// 过滤公共访问
                .forEach(resourceEntity -> {
                    Resource resource = new Resource();
                    BeanUtils.copyProperties(resourceEntity, resource);
                    resource.setAccessTypes(ResourceAccessTypes.valueOf(resourceEntity.getAccessType()));
                    List<PermissionEntity> list = permissionService.list(new LambdaQueryWrapper<PermissionEntity>().eq(PermissionEntity::getOwnerId, resourceEntity.getId()));
                    List<Permission> permissions = list.stream().map(permissionEntity -> {
                        Permission permission = new Permission();
                        BeanUtils.copyProperties(permissionEntity, permission);
                        return permission;
                    }).collect(Collectors.toList());
                    resource.setPermissions(permissions);
                    result.add(resource);
                });

        //过滤授权服务
        List<ResourceEntity> authResources = resources.stream().filter(resourceEntity -> ObjectUtils.nullSafeEquals(resourceEntity.getAccessType(), ResourceAccessTypes.AUTH.getValue()))
                .filter(Objects::nonNull).collect(Collectors.toList());
        // With no AUTH resources among the requested ids, only the public ones are returned;
        // resources of any other access type appear in neither part.
        if (ObjectUtils.isEmpty(authResources)) {
            return result;
        }
        // Distinct grant ids of the AUTH resources; a stored target counts only if it belongs to
        // one of these grants.
        List<Long> authIds = authResources.stream().map(ResourceEntity::getAuthorizationId).distinct().collect(Collectors.toList());
        //查出目标集合
        List<TargetEntity> targets = new ArrayList<>();
        LambdaQueryWrapper<TargetEntity> wrapper = new LambdaQueryWrapper<>();
        // Each grant is paired with each distinct requested target (distinct uses Target's
        // equals), and the stored target is found by grant id, type and value; state is not part
        // of the match. Example: 2 grant ids and 3 targets mean 6 lookups, and any that miss are
        // skipped.
        authIds.stream().forEach(authId -> targetParam.stream().distinct().forEach(target -> {
            TargetEntity entity = TargetEntity.builder()
                    .authorizationId(authId)
                    .type(target.getType())
                    .value(target.getValue())
                    .build();
            wrapper.setEntity(entity);
            TargetEntity one = targetService.getOne(wrapper);
            if (Objects.nonNull(one)) {
                targets.add(one);
            }
        }));
        // No stored target for the batch means the caller gets only the public resources.
        if (ObjectUtils.isEmpty(targets)) {
            return result;
        }

        //查出目标关联表
        List<TargetAuthEntity> list = Lists.newArrayList();
        LambdaQueryWrapper<TargetAuthEntity> targetAuthWrapper = new LambdaQueryWrapper<>();
        List<Long> authResourceIds = authResources.stream().map(ResourceEntity::getId).collect(Collectors.toList());
        // Every AUTH resource is paired with every found target to look up the link row by
        // resource id, held in authorizationId, and target id; state is not in the match.
        authResourceIds.stream().forEach(resourceId -> targets.stream().forEach(targetEntity -> {
            TargetAuthEntity entity = TargetAuthEntity.builder()
                    .authorizationId(resourceId)
                    .targetId(targetEntity.getId())
                    .build();
            targetAuthWrapper.setEntity(entity);
            TargetAuthEntity one = targetAuthService.getOne(targetAuthWrapper);
            if (Objects.nonNull(one)) {
                list.add(one);
            }
        }));
        if (ObjectUtils.isEmpty(list)) {
            return result;
        }
        // Only resources and targets that appear in some link row are kept, so map never sees a
        // resource or target without a link.
        List<Long> linkedResourceIds = list.stream().map(TargetAuthEntity::getAuthorizationId).distinct().collect(Collectors.toList());
        List<Long> linkedTargetIds = list.stream().map(TargetAuthEntity::getTargetId).distinct().collect(Collectors.toList());

        List<ResourceEntity> resourceEntityList = authResources.stream().filter(resourceEntity -> linkedResourceIds.contains(resourceEntity.getId())).collect(Collectors.toList());
        List<TargetEntity> targetEntityList = targets.stream().filter(targetEntity -> linkedTargetIds.contains(targetEntity.getId())).collect(Collectors.toList());


        //查出目标权限
        List<PermissionEntity> targetPermissions = Lists.newArrayList();
        // One permission wrapper is reused for both loops below; each iteration replaces its
        // entity with one carrying only ownerId.
        LambdaQueryWrapper<PermissionEntity> permissionEntityLambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Target-level permissions are owned by the link row id, not the target id, so a target
        // can carry different permissions on each resource it is linked to.
        list.stream().forEach(targetAuthEntity -> {
            permissionEntityLambdaQueryWrapper.setEntity(PermissionEntity.builder().ownerId(targetAuthEntity.getId()).build());
            List<PermissionEntity> permissions = permissionService.list(permissionEntityLambdaQueryWrapper);
            if (!permissions.isEmpty()) {
                targetPermissions.addAll(permissions);
            }
        });

        //查出资源权限
        List<PermissionEntity> resourcePermissions = Lists.newArrayList();
        // Resource-level permissions are owned by the resource id; the match uses ownerId alone.
        resourceEntityList.stream().forEach(resourceEntity -> {
            permissionEntityLambdaQueryWrapper.setEntity(PermissionEntity.builder().ownerId(resourceEntity.getId()).build());
            List<PermissionEntity> permissions = permissionService.list(permissionEntityLambdaQueryWrapper);
            if (!permissions.isEmpty()) {
                resourcePermissions.addAll(permissions);
            }
        });
        // If neither level has any permission, the AUTH resources are dropped and only public ones
        // are returned.
        if (targetPermissions.isEmpty() && resourcePermissions.isEmpty()) {
            return result;
        }
        // 对象关联表，资源表，目标表，目标权限，资源权限
        List<Resource> authResourceMap = map(list, resourceEntityList, targetEntityList,
                targetPermissions, resourcePermissions);
        // Public resources come first, followed by the AUTH resources in whatever order map
        // produced.
        result.addAll(authResourceMap);
        return result;
    }

    /**
     * Builds one Resource per linked AUTH resource, each holding the targets linked to it. Every
     * target gets the permissions of its link row plus the resource's permissions whose names the
     * link does not already define. Example: link permission readPage=1-3 and resource permissions
     * readPage=1-10 and editType=a give the target readPage=1-3 and editType=a.
     */
    private List<Resource> map(List<TargetAuthEntity> targetAuthEntityList, List<ResourceEntity> resourceEntityList,
                               List<TargetEntity> targetEntityList, List<PermissionEntity> targetPermissions,
                               List<PermissionEntity> resourcePermissions) {
        // 资源 (filled from a parallel stream, so the list is synchronized)
        List<Resource> resourceList = Collections.synchronizedList(new LinkedList<>());

        // Resources are processed in parallel, so the returned list's order need not follow
        // resourceEntityList. Each resource's targetList is local to its lambda and is not shared
        // between threads.
        resourceEntityList.stream().parallel().forEach(resourceEntity -> {
            Resource resource = new Resource();
            resource.setName(resourceEntity.getName());
            resource.setValue(resourceEntity.getValue());
            resource.setType(resourceEntity.getType());
            resource.setAccessTypes(ResourceAccessTypes.valueOf(resourceEntity.getAccessType()));
            resource.setId(resourceEntity.getId());
            resourceList.add(resource);

            // 目标
            List<Target> targetList = new LinkedList<>();
            // A link belongs to this resource when its authorizationId equals the resource id;
            // each such link contributes the target row it points to.
            targetAuthEntityList.stream()
                    .filter(targetAuthEntity -> resourceEntity.getId().equals(targetAuthEntity.getAuthorizationId()))
                    .forEach(targetAuthEntity -> targetEntityList.stream()
                            .filter(targetEntity -> targetEntity.getId().equals(targetAuthEntity.getTargetId()))
                            .forEach(targetEntity -> {
                                Target target = new Target();
                                // 对象
                                target.setType(targetEntity.getType());
                                target.setValue(targetEntity.getValue());
                                target.setId(targetEntity.getId());

                                // 对象权限
                                List<Permission> targetResult = targetPermissions.stream().map(permissionEntity -> {
                                    // Target permissions are keyed to the link id, so only those
                                    // of this exact resource-target link are kept.
                                    if (permissionEntity.getOwnerId().equals(targetAuthEntity.getId())) {
                                        Permission permission = new Permission();
                                        BeanUtils.copyProperties(permissionEntity, permission);
                                        return permission;
                                    }
                                    return null;
                                }).filter(Objects::nonNull).collect(Collectors.toList());

                                // 资源权限（过滤掉）
                                List<Permission> resourceResult = resourcePermissions.stream().map(permissionEntity -> {
                                    // Resource permissions come only from this link's resource and
                                    // are skipped when a target permission of the same name
                                    // exists, so a link-level value overrides the resource value
                                    // by name.
                                    if (permissionEntity.getOwnerId().equals(targetAuthEntity.getAuthorizationId())) {
                                        String name = permissionEntity.getName();
                                        boolean present = targetResult.stream().filter(permission1 -> permission1.getName().equals(name)).findFirst().isPresent();
                                        if (!present) {
                                            Permission permission = new Permission();
                                            BeanUtils.copyProperties(permissionEntity, permission);
                                            return permission;
                                        }
                                    }
                                    return null;
                                }).filter(Objects::nonNull).collect(Collectors.toList());

                                // Link permissions come first in the list, followed by the
                                // inherited resource ones.
                                targetResult.addAll(resourceResult);
                                target.setPermissions(targetResult);
                                targetList.add(target);
                            }));
            resource.setTargets(targetList);
        });
        return resourceList;
    }

    /**
     * 删除授权
     */
    public void deleteAuthorization(Authorization authorization) {
        log.info("授权服务:删除授权信息,参数authorization=[{}]", authorization);
        // Only resources must be non-null: both branches call resources.get(), which throws
        // NoSuchElementException on an empty Optional. Null targets or permissions select the
        // broader delete paths below.
        Optional<List<Resource>> resources = Optional.ofNullable(authorization.getResources());
        Optional<List<Target>> targets = Optional.ofNullable(authorization.getTargets());
        Optional<List<Permission>> permissions = Optional.ofNullable(authorization.getPermissions());
        // Set again here because the delete path also depends on the shared flag.
        save = Objects.equals(EnumServerType.LK, serverType.getName());
        // LK mode uses the ids already set on the Resource models; the other mode first finds
        // resources by type, name and value.
        if (save) {
            // 先找到资源
            List<Long> resourceIds = resources.get().stream().map(Resource::getId).collect(Collectors.toList());
            // 找到关联表
            LambdaQueryWrapper<TargetAuthEntity> inWrapper = new LambdaQueryWrapper<TargetAuthEntity>().in(TargetAuthEntity::getAuthorizationId, resourceIds);
            // Link rows store the resource id in authorizationId, which is why the in-clause uses
            // resource ids.
            List<TargetAuthEntity> list = targetAuthService.list(inWrapper);
            // Without targets, everything under these resources is cleared: link permissions,
            // resource permissions, link rows, then the linked target rows. Resource rows
            // themselves are not removed.
            if (!targets.isPresent()) {
                // 关联表ID
                List<Long> targetAuthIds = list.stream().map(TargetAuthEntity::getId).collect(Collectors.toList());
                // 删除权限
                removePermissions(targetAuthIds, AuthorizationTypes.TARGET);
                // 删除资源权限
                removePermissions(resourceIds, AuthorizationTypes.RESOURCE);
                // 删除目标关联表
                targetAuthService.removeByIds(targetAuthIds);
                // 找到对象
                List<Long> targetIds = list.stream().map(TargetAuthEntity::getTargetId).collect(Collectors.toList());
                // 删除对象
                targetService.removeByIds(targetIds);
            } else {// 需要过滤目标
                // 找到目标集合
                List<Long> targetIds = list.stream().map(TargetAuthEntity::getTargetId).collect(Collectors.toList());
                // Stored targets reached through the links are compared with the requested ones by
                // type and value. Only matching ones are removed, together with their link
                // permissions and link rows, while resource permissions stay.
                List<TargetEntity> targetEntities = targetService.listByIds(targetIds);
                // 过滤需要删除的目标ID
                List<Long> removeTargetIds = targetEntities.stream().map(targetEntity -> {
                    Optional<Target> any = targets.get().stream()
                            .filter(target -> target.getType().equals(targetEntity.getType())
                                    && target.getValue().equals(targetEntity.getValue()))
                            .findAny();
                    if (any.isPresent()) {
                        return targetEntity;
                    }
                    return null;
                }).filter(Objects::nonNull).map(TargetEntity::getId).collect(Collectors.toList());

                // 通过被删目标ID找到关联表ID
                List<Long> removeTargetAuthIds = list.stream().filter(targetAuthEntity -> removeTargetIds.contains(targetAuthEntity.getTargetId()))
                        .map(TargetAuthEntity::getId).collect(Collectors.toList());

                // 删除目标
                targetService.removeByIds(removeTargetIds);
                // 删除权限
                removePermissions(removeTargetAuthIds, AuthorizationTypes.TARGET);
                // 删除关联表
                targetAuthService.removeByIds(removeTargetAuthIds);
            }
        } else {// 轻量级的删除
            // 先找到资源ID
            LambdaQueryWrapper<ResourceEntity> wrapper = new LambdaQueryWrapper<>();
            // Each resource adds an equality group on type, name and value followed by or(), so a
            // stored resource matching any requested one is selected.
            resources.get().stream().forEach(resource ->
                    wrapper.eq(ResourceEntity::getType, resource.getType()).eq(ResourceEntity::getName, resource.getName())
                            .eq(ResourceEntity::getValue, resource.getValue()).or());
            // 得到资源ID集合
            List<Long> resourceIds = resourceService.list(wrapper).stream().map(ResourceEntity::getId).collect(Collectors.toList());
            // 找到关联表
            LambdaQueryWrapper<TargetAuthEntity> inWrapper = new LambdaQueryWrapper<TargetAuthEntity>().in(TargetAuthEntity::getAuthorizationId, resourceIds);
            List<TargetAuthEntity> list = targetAuthService.list(inWrapper);

            // 直接认为是删最上层整个的资源
            if (!targets.isPresent()) {
                // Without targets, this mode removes link permissions, resource permissions and
                // link rows, but leaves target rows in place, unlike the LK branch.
                List<Long> targetAuthIds = list.stream().map(TargetAuthEntity::getId).collect(Collectors.toList());
                // 删除目标权限
                removePermissions(targetAuthIds, AuthorizationTypes.TARGET);
                // 删除资源权限
                removePermissions(resourceIds, AuthorizationTypes.RESOURCE);
                // 删除关联表
                targetAuthService.removeByIds(targetAuthIds);
            } else {// 需要过滤目标
                // 找到目标集合
                List<Long> targetIds = list.stream().map(TargetAuthEntity::getTargetId).collect(Collectors.toList());
                // Targets are matched by type and value as in the LK branch, but here the target
                // rows themselves are not deleted.
                List<TargetEntity> targetEntities = targetService.listByIds(targetIds);
                // 过滤需要删除的目标ID
                List<Long> removeTargetIds = targetEntities.stream().map(targetEntity -> {
                    Optional<Target> any = targets.get().stream()
                            .filter(target -> target.getType().equals(targetEntity.getType())
                                    && target.getValue().equals(targetEntity.getValue()))
                            .findAny();
                    if (any.isPresent()) {
                        return targetEntity;
                    }
                    return null;
                }).filter(Objects::nonNull).map(TargetEntity::getId).collect(Collectors.toList());

                // 通过被删目标ID找到关联表ID
                List<Long> removeTargetAuthIds = list.stream().filter(targetAuthEntity -> removeTargetIds.contains(targetAuthEntity.getTargetId()))
                        .map(TargetAuthEntity::getId).collect(Collectors.toList());

                // 再过滤是否是整个权限
                if (!permissions.isPresent()) {// 权限是空的，删整个权限
                    // 删除目标权限
                    removePermissions(removeTargetAuthIds, AuthorizationTypes.TARGET);
                    // 删除关联表
                    targetAuthService.removeByIds(removeTargetAuthIds);
                } else {// 删除单个权限
                    // For each matching link, removes only the TARGET-owned permissions whose
                    // names appear in the request; the link rows survive and permission values are
                    // not part of the match. Example: two matching links and permissions readPage
                    // and editType issue four delete calls.
                    removeTargetAuthIds.stream().forEach(id -> {
                        permissions.get().stream().forEach(permission -> {
                            LambdaQueryWrapper<PermissionEntity> permissionEntityLambdaQueryWrapper = new LambdaQueryWrapper<>();
                            permissionEntityLambdaQueryWrapper.eq(PermissionEntity::getOwnerId, id)
                                    .eq(PermissionEntity::getOwnerType, AuthorizationTypes.TARGET.getValue())
                                    .eq(PermissionEntity::getName, permission.getName());
                            // 删除该权限
                            permissionService.remove(permissionEntityLambdaQueryWrapper);
                        });
                    });

                }

            }
        }
    }

    /**
     * Permissions are owned by a link id (TARGET) or a resource id (RESOURCE), not keyed by them.
     * An empty id list removes nothing.
     */
    private void removePermissions(List<Long> ownerIds, AuthorizationTypes ownerType) {
        if (ownerIds.isEmpty()) {
            return;
        }
        // Matches owner type as well as owner id, since a link id and a resource id come from
        // different tables and can be the same number.
        permissionService.remove(new LambdaQueryWrapper<PermissionEntity>()
                .in(PermissionEntity::getOwnerId, ownerIds)
                .eq(PermissionEntity::getOwnerType, ownerType.getValue()));
    }

    /**
     * 在某个目标上添加多级授权
     *  // 1.原资源权限集合
     *  // 2.分享的权限集合
     *  // 3.通过target表再通过target_auth中间表查询目标ID拥有的权限集合
     *  // 4.匹配正确则添加新资源，否则，添加失败
     * @param targetId      目标ID
     * @param authorization 新添加的授权集合
     * @return 添加后的授权
     */
    public List<Resource> addMultiAuthorization(Long targetId, Authorization authorization) {
        log.info("授权服务:多级授权创建,targetId=[{}],authorization=[{}]", targetId, authorization);
        // 1.资源ID，在进行校验授权集合是否是为子集，
        // 1.1如果是则把分享的目标挂靠在目标对象上，并需要把ID也存上，否则抛出异常
        TargetEntity targetEntity = targetService.getById(targetId);
        // The target must exist, and its grant id limits which resources can be re-shared.
        PolicyAssert.notEmpty(targetEntity, PolicyCode.NOT_FIND);
        Long authorizationId = targetEntity.getAuthorizationId();
        List<Resource> resources = authorization.getResources();
        LambdaQueryWrapper<ResourceEntity> wrapper = new LambdaQueryWrapper<>();
        LambdaQueryWrapper<TargetAuthEntity> targetAuthWrapper = new LambdaQueryWrapper<>();
        List<Long> ids = Lists.newArrayList();
        // Each requested resource must already exist under the target's grant with the same name,
        // type and value, otherwise TARGET_NOT_ACCESS is raised. Non-AUTH resources pass without
        // further checks.
        resources.stream().forEach(resource -> {
            ResourceEntity resourceEntity = ResourceEntity.builder()
                    .authorizationId(authorizationId).name(resource.getName()).type(resource.getType()).value(resource.getValue())
                    .build();
            wrapper.setEntity(resourceEntity);
            ResourceEntity resourceEntityOne = resourceService.getOne(wrapper);
            PolicyAssert.notEmpty(resourceEntityOne, PolicyCode.TARGET_NOT_ACCESS);

            if (ObjectUtils.nullSafeEquals(ResourceAccessTypes.AUTH.getValue(), resourceEntityOne.getAccessType())) {
                // 查询目标关联表
                TargetAuthEntity targetAuthEntity = TargetAuthEntity.builder().targetId(targetId).authorizationId(resourceEntityOne.getId()).build();
                targetAuthWrapper.setEntity(targetAuthEntity);
                // An AUTH resource also needs a link row between this target and it. The link's
                // authorizationId, which is the resource id, is collected for the permission
                // check.
                TargetAuthEntity targetAuthOne = targetAuthService.getOne(targetAuthWrapper);
                PolicyAssert.notEmpty(targetAuthOne, PolicyCode.TARGET_NOT_ACCESS);
                ids.add(targetAuthOne.getAuthorizationId());
            }
        });
        // 权限
        List<Permission> permissions = authorization.getPermissions();
        // 授权集合
        ids.stream().filter(Objects::nonNull).forEach(resourceId -> {
            Target target = new Target();
            BeanUtils.copyProperties(targetEntity, target);
            // The target's fields are copied into a Target model and passed with the resource id
            // to getTargetByResourceId. The permission list it returns is what the request is
            // compared against, and an empty list is rejected.
            Target targetInfo = targetService.getTargetByResourceId(resourceId, target);
            // 找出权限集合（与目标的权限集合用来做等价验证）
            List<Permission> targetPermissions = targetInfo.getPermissions();
            PolicyAssert.notEmpty(targetPermissions, PolicyCode.TARGET_NOT_ACCESS);
            // 权限匹配
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            // Raises PERMISSION_NOT_FIND when a requested name is absent from the target, and
            // hands TARGET_NOT_ACCESS to PolicyAssert when a value is wider than the target's. The
            // StopWatch only times this for the log.
            mergePermission(permissions, targetPermissions);
            stopWatch.stop();
            log.info("匹配耗时:[{}]ms", stopWatch.getTotalTimeMillis());
        });

        // Only after every resource passes the checks is the request written as a new grant, with
        // the same ordering and write-mode rules as a direct call.
        return createAuthorization(authorization);
    }

    /**
     * Every requested permission is checked against the target permission with the same name; an
     * absent name throws PERMISSION_NOT_FIND before any value is compared.
     */
    private void mergePermission(List<Permission> permissions, List<Permission> targetPermissions) {
        permissions.stream().forEach(sharePermission -> {
            String sharePermissionName = sharePermission.getName();
            String sharePermissionValue = sharePermission.getValue();
            Optional<Permission> any = targetPermissions.stream().filter(p -> p.getName().equals(sharePermissionName)).findAny();
            String targetPermissionValue = null;
            if (any.isPresent()) {
                targetPermissionValue = any.get().getValue();
            } else {
                throw new PolicyException(PolicyCode.PERMISSION_NOT_FIND);
            }
            // Values of names in PolicyConstant.list are parsed with Integer.valueOf, so a
            // non-numeric value throws NumberFormatException. READPAGE_TYPE requires the shared
            // value to be at least the target's, and every other listed name requires it to be at
            // most the target's. Example: share 3 against target 5 passes the at-most rule but
            // fails the READPAGE_TYPE one.
            if (PolicyConstant.list.contains(sharePermissionName)) {
                Integer shareValue = Integer.valueOf(sharePermissionValue);
                Integer targetValue = Integer.valueOf(targetPermissionValue);
                if (sharePermissionName.equalsIgnoreCase(PolicyConstant.READPAGE_TYPE)) {
                    PolicyAssert.isTrue(shareValue >= targetValue, PolicyCode.TARGET_NOT_ACCESS);
                } else {
                    PolicyAssert.isTrue(shareValue <= targetValue, PolicyCode.TARGET_NOT_ACCESS);
                }
            }
            // Runs after the numeric check, so a name covered by both must pass both. A name
            // handled by neither passes on name presence alone.
            switch (sharePermissionName) {
                case "editType":
                    validateEditType(sharePermissionValue, targetPermissionValue);
                    break;
                case "expirationDate":
                    // Both values are parsed as ISO-8601 instants. The shared expiry may equal or
                    // precede the target's but not come later.
                    boolean after = Instant.parse(sharePermissionValue).isAfter(Instant.parse(targetPermissionValue));
                    PolicyAssert.isFalse(after, PolicyCode.TARGET_NOT_ACCESS);
                    break;
                case "readPage":
                    validatePage(sharePermissionValue, targetPermissionValue);
                    break;
                case "editPage":
                    validatePage(sharePermissionValue, targetPermissionValue);
                    break;
            }
        });
    }

    /**
     * A blank share value requires nothing. Otherwise both values are comma lists with whitespace
     * removed, and every shared entry must equal some target entry. Example: share "a, b" against
     * "a,b,c" passes; share "d" hands false to PolicyAssert with TARGET_NOT_ACCESS.
     */
    private void validateEditType(String shareEditType, String targetEditType) {
        if (StringUtils.isBlank(shareEditType)) {
            return;
        }
        String[] shareSplit = StringUtils.deleteWhitespace(shareEditType).split(",");
        String[] targetSplit = StringUtils.deleteWhitespace(targetEditType).split(",");
        for (String s : shareSplit) {
            boolean exist = false;
            for (String s1 : targetSplit) {
                if (s.equals(s1)) {
                    exist = true;
                }
            }
            PolicyAssert.isTrue(exist, PolicyCode.TARGET_NOT_ACCESS);
        }
    }

    /**
     * Each shared entry is either a single page number or an inclusive start-end range, and every
     * page it covers must be covered by the target value. Blank entries, such as from a trailing
     * comma, are skipped. Example: share "2-4,9" against target "1-5,9": pages 2, 3 and 4 fall in
     * 1-5 and 9 matches the single entry, so the check passes; share "6" would fail.
     */
    private void validatePage(String sharePage, String targetPage) {
        String[] shareSplit = StringUtils.deleteWhitespace(sharePage).split(",");
        String[] targetSplit = StringUtils.deleteWhitespace(targetPage).split(",");
        for (String s : shareSplit) {
            if (StringUtils.isNoneBlank(s)) {
                if (StringUtils.isNumeric(s)) {
                    boolean exist = codeExist(Integer.valueOf(s), targetSplit);
                    PolicyAssert.isTrue(exist, PolicyCode.TARGET_NOT_ACCESS);
                } else {
                    String[] range = s.split("-");
                    Integer start = Integer.valueOf(range[0]);
                    Integer end = Integer.valueOf(range[1]);
                    // A range is expanded page by page, so the number of codeExist calls grows
                    // with its length. An entry whose start exceeds its end covers no pages and
                    // passes.
                    while (start <= end) {
                        boolean exist = codeExist(start, targetSplit);
                        PolicyAssert.isTrue(exist, PolicyCode.TARGET_NOT_ACCESS);
                        start++;
                    }
                }
            }
        }
    }

    /**
     * Single entries are compared as text with the page number's decimal form, and ranges as
     * inclusive integer bounds; returns false when no entry covers the page.
     */
    private boolean codeExist(int pageCode, String[] targetSplit) {
        for (String s : targetSplit) {
            if (StringUtils.isNoneBlank(s)) {
                if (StringUtils.isNumeric(s)) {
                    if (String.valueOf(pageCode).equals(s)) {
                        return true;
                    }
                } else {
                    String[] range = s.split("-");
                    int start = Integer.valueOf(range[0]);
                    int end = Integer.valueOf(range[1]);
                    if (pageCode >= start && pageCode <= end) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
