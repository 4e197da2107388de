/*
 * Manages document shares, keeping each share and its shared documents in local tables while the
 * grants themselves (resources, targets and permissions) live in remote policy services reached
 * through Feign clients. Creating a share first creates the remote authorization, then saves a
 * share row plus one resource row per returned policy resource, linked by resource id. A share
 * made under another share also checks that the requested permissions stay within what the current
 * user holds on the parent share's resources. Reading goes through readerUrl or the QR-code flows,
 * which settle the user's rights and ask the reader service for a URL that expires after "15m". QR
 * codes keep ShareTicket and ShareQuickBefore objects in the "share_ticket" cache and push notices
 * to users through SimpMessagingTemplate, and share trees are rebuilt by querying shares by parent
 * id recursively.
 */
package cn.synorix.liankong.share.service;

import cn.synorix.liankong.api.document.client.DocumentRestAPI;
import cn.synorix.liankong.api.document.model.DocumentInfo;
import cn.synorix.liankong.api.reader.client.ReaderRestAPI;
import cn.synorix.liankong.api.reader.model.ReaderForm;
import cn.synorix.liankong.api.user.RemoteGroupService;
import cn.synorix.liankong.api.user.RemoteUpmsService;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.share.entity.ShareEntity;
import cn.synorix.liankong.db.share.entity.ShareResourceInfoEntity;
import cn.synorix.liankong.db.share.mapper.ShareMapper;
import cn.synorix.liankong.db.share.vo.ShareVo;
import cn.synorix.liankong.msg.client.FeignSendClient;
import cn.synorix.liankong.msg.model.MailModel;
import cn.synorix.liankong.msg.types.MessageType;
import cn.synorix.liankong.policy.client.AuthorizationFeignService;
import cn.synorix.liankong.policy.client.ResourceFeignService;
import cn.synorix.liankong.policy.client.TargetFeignService;
import cn.synorix.liankong.policy.model.Authorization;
import cn.synorix.liankong.policy.model.Permission;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.model.Target;
import cn.synorix.liankong.policy.model.TargetBatch;
import cn.synorix.liankong.policy.types.BatchTypes;
import cn.synorix.liankong.policy.types.ResourceAccessTypes;
import cn.synorix.liankong.share.constant.ShareConstant;
import cn.synorix.liankong.share.error.ShareErrorCode;
import cn.synorix.liankong.share.error.ShareException;
import cn.synorix.liankong.share.model.Share;
import cn.synorix.liankong.share.model.ShareChain;
import cn.synorix.liankong.share.model.ShareModel;
import cn.synorix.liankong.share.model.ShareNode;
import cn.synorix.liankong.share.model.SharePermission;
import cn.synorix.liankong.share.model.ShareQuickAfter;
import cn.synorix.liankong.share.model.ShareQuickBefore;
import cn.synorix.liankong.share.model.ShareResource;
import cn.synorix.liankong.share.model.ShareResourceModel;
import cn.synorix.liankong.share.model.ShareTarget;
import cn.synorix.liankong.share.model.ShareTicket;
import cn.synorix.liankong.share.tools.ShareAssert;
import cn.synorix.liankong.share.types.ShareCodeTypes;
import cn.synorix.liankong.share.types.TargetTypes;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.utils.UUIDUtils;
import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.Cache;
import org.springframework.context.annotation.Lazy;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Extends MyBatis-Plus ServiceImpl, so super.save, getById, list and baseMapper work on the share
 * table, while share-to-document rows go through shareResourceInfoService.
 */
@Service
public class ShareService extends ServiceImpl<ShareMapper, ShareEntity> {

    private static final Logger log = LoggerFactory.getLogger(ShareService.class);


    /**
     * Key format for QR share codes; buildQuickKey fills the %s with the generated code. Entries
     * from quickShareCode use the bare code instead, so both kinds of entry can sit in one cache
     * under different keys.
     */
    public static String REDIS_QUICK_KEY = "lk:share:quickcode:%s";

    @Autowired
    private ShareResourceInfoService shareResourceInfoService;


    @Autowired
    private AuthorizationFeignService remoteAuthorizationService;
    @Autowired
    private TargetFeignService remoteTargetService;

    @Autowired
    private ResourceFeignService remoteResourceService;
    @Autowired
    private DocumentRestAPI documentRestAPI;
    @Autowired
    private ReaderRestAPI readerRestAPI;

    @Autowired
    private RemoteUpmsService userRestAPI;

    @Autowired
    private RemoteGroupService groupRestAPI;

    /**
     * Holds ShareTicket entries under bare codes and ShareQuickBefore entries under buildQuickKey
     * keys; every reader treats a missing entry as an expired or closed code.
     */
    @Autowired
    @Qualifier("share_ticket")
    private Cache ticketCache;



    /**
     * Pushes notices to single users; the user name passed is the numeric user id turned into
     * text, and the destination is a ShareCodeTypes value.
     */
    @Autowired
    private SimpMessagingTemplate messagingTemplate;

    @Autowired
    private FeignSendClient feignSendClient;

    @Autowired
    @Lazy
    private ShareService self;



    /**
     * New share row owned by userId with a fresh short code from UUIDUtils.getValue(true), count
     * 1, state 0 and visible true. Depth starts at 0 and callers overwrite it from the parent; the
     * id is filled in by save, and callers read it afterwards.
     */
    private static ShareEntity buildShare(Long userId, Share data) {

        return new ShareEntity().setOwnerId(userId)
                .setUrlShort(UUIDUtils.getValue(true))
                .setCreateDate(LocalDateTime.now())
                .setDescription(data.getDescription())
                .setParentId(data.getParentId())
                .setCount(1)
                .setState(0)
                .setDepth(0)
                .setName(data.getName())
                .setVisible(true);

    }


    /**
     * Maps each resource returned by the policy service to a local row for shareId with zero read
     * and download counts. The document id is parsed back from resource.getValue(), which
     * buildAuthorization set to the document id as text, so a non-numeric value makes Long.valueOf
     * throw NumberFormatException.
     */
    private static List<ShareResourceInfoEntity> buildShareResource(Long shareId, List<Resource> resources) {

        return resources.stream().map(resource -> {
            return ShareResourceInfoEntity.builder().downloadCount(0).readCount(0).state(0)
                    .shareId(shareId)
                    .documentId(Long.valueOf(resource.getValue()))
                    .resourceId(resource.getId())
                    .build();
        }).collect(Collectors.toList());

    }



    /**
     * Converts share input into the policy service's Authorization. Each document id becomes a
     * resource of type "File.ID", name "id" and value the id as text, all with the same
     * accessType; a null or empty list leaves the matching field unset rather than empty.
     */
    private static Authorization buildAuthorization(List<Long> resourceIds, List<ShareTarget> targets, List<SharePermission> permissions, ResourceAccessTypes accessType) {

        Authorization authorization = new Authorization();

        if (!CollectionUtils.isEmpty(resourceIds)) {
            List<Resource> resourceList = resourceIds.stream().map(id -> {
                Resource resource = new Resource();
                resource.setType("File.ID");
                resource.setName("id");
                resource.setValue(String.valueOf(id));
                resource.setAccessTypes(accessType);
                return resource;
            }).collect(Collectors.toList());
            authorization.setResources(resourceList);
        }

        if (!CollectionUtils.isEmpty(targets)) {

            // The target type is the enum's getType() string; the value passes through unchanged.
            List<Target> targetList = targets.stream().map(targetVo -> {
                Target target = new Target();
                target.setType(targetVo.getTargetType().getType());
                target.setValue(targetVo.getTargetValue());
                return target;
            }).collect(Collectors.toList());

            authorization.setTargets(targetList);
        }


        if (!CollectionUtils.isEmpty(permissions)) {
            List<Permission> permissionList = permissions.stream().map(shareAccessKey -> {
                Permission permission = new Permission();
                permission.setName(shareAccessKey.getName());
                permission.setValue(shareAccessKey.getValue());
                return permission;
            }).collect(Collectors.toList());
            authorization.setPermissions(permissionList);
        }

        return authorization;
    }


    /**
     * The local writes (parent counter, share row, resource rows) run in one transaction. The
     * remote authorization cannot roll back with it, so the catch block below deletes it to
     * compensate.
     */
    @Transactional
    public String addShare(Share share) {

        ShareEntity parent = null;
        // A child share needs an existing parent. Its count is bumped before the remote call, so a
        // failed assertion or runtime exception later rolls that increment back with the
        // transaction.
        if (share.getParentId() != null) {
            parent = super.getById(share.getParentId());
            if (parent == null) {
                throw new ShareException(ShareErrorCode.value_empty.getCode(), "上级分享未找到");
            }

            parent.setCount(parent.getCount() + 1);
            super.updateById(parent);
        }


        // The document ids of the requested resources become the remote resources; the policy
        // service returns them with ids that step 2 links to local rows.
        List<Long> resourceIds = share.getResources().stream().map(ShareResource::getDocumentId).collect(Collectors.toList());

        //1. 通过授权服务创建授权资源
        Authorization authorization = buildAuthorization(resourceIds, share.getTargets(), share.getPermissions(), share.getAccessType());
        Response<List<Resource>> policyResponse = remoteAuthorizationService.createAuthorization(authorization);
        // A non-OK code throws here, before the try block, so the compensating delete below does
        // not run.
        Assert.isTrue(policyResponse.getCode() == ResponseBuilder.VALUE_OK, policyResponse.getMessage());


        try {


            //2. 执行本地事务创建分享
            LiankongUser user = SecurityUtils.getUser();

            // The share is owned by the logged-in user and stores the user name, so share trees
            // can show it without a user lookup.
            ShareEntity shareEntity = buildShare(user.getId(), share);

            shareEntity.setOwnerName(user.getUsername());
            // Depth is the parent's depth plus one; a share under a depth-1 share gets depth 2,
            // and a root share stays at 0.
            shareEntity.setDepth(parent == null ? 0 : parent.getDepth() + 1);

            // save fills in the generated id, which buildShareResource needs for the resource
            // rows.
            super.save(shareEntity);


            List<Resource> policyResource = policyResponse.getData();

            List<ShareResourceInfoEntity> shareResourceInfoEntityList = buildShareResource(shareEntity.getId(), policyResource);

            // After the resource rows are saved, the mail is sent through the self proxy. With
            // async execution enabled, mail lookup and sending then run on another thread, and
            // their failures do not reach this catch block.
            shareResourceInfoService.saveBatch(shareResourceInfoEntityList);

            //发送邮件
            self.sendMail(user.getUsername(), share.getTargets());

            // Returns the short code; getShareDetail looks the visible share up by it.
            return shareEntity.getUrlShort();
        } catch (Exception e) {
            e.printStackTrace();
            //发生异常的时候删除授权
            remoteAuthorizationService.deleteAuthorization(authorization);
            throw e;
        }


    }


    /**
     * Builds one mail for all reachable targets. Phone targets are looked up by the social code
     * "sms@" plus the phone number, id targets by user id, and other target types add no address.
     * A non-OK response from the user service throws inside this method.
     */
    @Async
    public void sendMail(String from, List<ShareTarget> targets) {

        MailModel mailModel = new MailModel();
        mailModel.setType(MessageType.MAIL_MSG);

        String title = String.format("%s:分享文件给你", from);
        mailModel.setTitle(title);

        mailModel.setContent("有新的资源分享，请登录链控平台查看");


        List<String> mails = new ArrayList<>();
        for (ShareTarget target : targets) {
            String type = target.getTargetType().getType();
            String targetValue = target.getTargetValue();

            if (ObjectUtils.nullSafeEquals(type, TargetTypes.TARGET_PHONE.getType())) {
                Response<UserInfo> userResponse = userRestAPI.getUserInfoByUserSocialCode("sms@" + targetValue);
                Assert.isTrue(userResponse.getCode() == ResponseBuilder.VALUE_OK, userResponse.getMessage());
                UserInfo data = userResponse.getData();
                // 没有邮箱的用户不发邮件（空地址会让整封邮件发送失败）
                if (!ObjectUtils.isEmpty(data) && !ObjectUtils.isEmpty(data.getUser().getEmailAddress())) {
                    // Targets whose user has no e-mail address are skipped, as the note above
                    // says, so the address list can be shorter than the target list.
                    String emailAddress = data.getUser().getEmailAddress();
                    mails.add(emailAddress);
                }
            }
            if (ObjectUtils.nullSafeEquals(type, TargetTypes.TARGET_ID.getType())) {
                Response<List<UserModel>> userResponse = userRestAPI.getUserList(Lists.newArrayList(Long.valueOf(targetValue)));
                Assert.isTrue(userResponse.getCode() == ResponseBuilder.VALUE_OK, userResponse.getMessage());

                List<UserModel> data = userResponse.getData();
                // Only the first element of the returned list is read, since exactly one id was
                // requested.
                if (!ObjectUtils.isEmpty(data) && !ObjectUtils.isEmpty(data.get(0).getEmailAddress())) {
                    String emailAddress = data.get(0).getEmailAddress();
                    mails.add(emailAddress);
                }

            }

        }

        // The addresses go in as one recipient array, so a single send call covers every collected
        // address.
        mailModel.setTo(mails.toArray(new String[mails.size()]));


        log.info("发送分享邮件:from=[{}],to=[{}]", from, mails);
        feignSendClient.sendMail(mailModel);

    }


    /**
     * Shares created by the current user: the mapper gets the owner id and no share-id filter.
     * Page number and size come straight from the form.
     */
    public IPage<ShareVo> queryShareWithMe(BaseForm query) {


        Long userId = SecurityUtils.getUser().getId();


        Page<ShareVo> shareIPage = new Page<>(query.getPageNum(), query.getPageSize());
        return baseMapper.findByPage(shareIPage, userId, null);

    }

    /**
     * Shares sent to the current user. The policy service is asked for resources that target
     * either the user's phone number or the user id; those resource ids lead to local resource
     * rows, and the rows' share ids filter the paged query.
     */
    public IPage<ShareVo> queryShareToMe(BaseForm query) {


        IPage<ShareVo> retPage = new Page<>(query.getPageNum(), query.getPageSize());

        LiankongUser user = SecurityUtils.getUser();
        Long userId = user.getId();
        String phoneNumber = user.getPhoneNumber();

        Target target1 = new Target();
        target1.setType(TargetTypes.TARGET_PHONE.getType());
        target1.setValue(phoneNumber);

        Target target2 = new Target();
        target2.setType(TargetTypes.TARGET_ID.getType());
        target2.setValue(String.valueOf(userId));

        List<Target> targets = new ArrayList<>();
        targets.add(target1);
        targets.add(target2);

        Response<List<Resource>> response = remoteTargetService.getResourcesByTarget(targets);
        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, "调用授权服务【根据用户获取资源】失败");
        List<Resource> resourceList = response.getData();
        if (CollectionUtils.isEmpty(resourceList)) {
            // Returning here gives a page with the requested number and size but no records; the
            // same holds when no local rows match below.
            return retPage;
        }

        List<Long> resourceIds = resourceList.stream().map(Resource::getId).collect(Collectors.toList());


        LambdaQueryWrapper<ShareResourceInfoEntity> queryWrapper = new LambdaQueryWrapper<>();


        queryWrapper.in(ShareResourceInfoEntity::getResourceId, resourceIds);
        List<ShareResourceInfoEntity> shareResourceList = shareResourceInfoService.list(queryWrapper);

        if (CollectionUtils.isEmpty(shareResourceList)) {
            return retPage;
        }
        // A share with several matching resources adds its id more than once; the list goes to the
        // mapper as is.
        List<Long> shareIds = shareResourceList.stream().map(ShareResourceInfoEntity::getShareId).collect(Collectors.toList());


        Page<ShareVo> shareIPage = new Page<>(query.getPageNum(), query.getPageSize());
        return baseMapper.findByPage(shareIPage, null, shareIds);

    }

    private static void copySharePage(IPage<ShareEntity> source, IPage<Share> target) {


        Assert.notNull(source, "Source must not be null");
        Assert.notNull(target, "Target must not be null");


        List<ShareEntity> records = source.getRecords();


        if (!CollectionUtils.isEmpty(records)) {

            List<Share> shareList = records.stream().map(entity -> {
                return Share.builder().id(entity.getId())
                        .name(entity.getName())
                        .description(entity.getDescription())
                        .urlShort(entity.getUrlShort())
                        .ownerId(entity.getOwnerId())
                        .createDate(entity.getCreateDate())
                        .build();
            }).collect(Collectors.toList());


            target.setPages(source.getPages());
            target.setTotal(source.getTotal());
            target.setRecords(shareList);

        }

    }

    /**
     * Looks up only visible shares by short code. The share's fields are copied into the model,
     * then each resource row gets name, dates, type and suffix from the document service, with one
     * remote call per row.
     */
    public ShareModel getShareDetail(String urlShort) {

        ShareEntity shareEntity = baseMapper.selectOne(Wrappers.<ShareEntity>lambdaQuery().eq(ShareEntity::getUrlShort, urlShort).eq(ShareEntity::getVisible, true));

        // selectOne finds no row for an unknown or hidden short code, and this assertion turns
        // that into an IllegalArgumentException.
        Assert.notNull(shareEntity, "分享不存在");

        List<ShareResourceInfoEntity> list = shareResourceInfoService.list(Wrappers.<ShareResourceInfoEntity>lambdaQuery().eq(ShareResourceInfoEntity::getShareId, shareEntity.getId()));


        ShareModel shareModel = new ShareModel();
        BeanUtils.copyProperties(shareEntity, shareModel);


        List<ShareResourceModel> resourceModels = list.stream().map(res -> {
            Response<DocumentInfo> response = documentRestAPI.documentInfo(res.getDocumentId());

            // A failed document lookup for any single resource aborts the whole detail request.
            Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());


            DocumentInfo document = response.getData();
            ShareResourceModel resourceModel = new ShareResourceModel();

            // Row fields are copied first and the document fields are set after them, so where
            // field names coincide the document's values win.
            BeanUtils.copyProperties(res, resourceModel);

            resourceModel.setDocumentName(document.getName());
            resourceModel.setCreateDate(document.getCreateDate());
            resourceModel.setUpdateDate(document.getUpdateDate());
            resourceModel.setType(document.getType());
            resourceModel.setSuffix(document.getSuffix());
            return resourceModel;
        }).collect(Collectors.toList());


        shareModel.setResources(resourceModels);


        return shareModel;
    }


    /**
     * Lists the targets granted on a share and decorates them: user-id targets get "name" and
     * "phone" attributes and organisation targets get "name", with one batched lookup each. Only
     * the first resource row of the share is used to find targets, so the share must have at least
     * one row.
     */
    public List<Target> targetList(Long shareId, BaseForm baseForm) {

        //1. 获取分享的资源
        Long resourceId = shareResourceInfoService.list(Wrappers.<ShareResourceInfoEntity>lambdaQuery().eq(ShareResourceInfoEntity::getShareId, shareId)).get(0).getResourceId();

        //2.获取资源对应的目标
        Response<List<Target>> response = remoteTargetService.getTargetListByResourceId(resourceId, baseForm);
        // A non-OK response from the policy service throws with its own message.
        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());
        List<Target> targets = response.getData();
        if (CollectionUtils.isEmpty(targets)) {
            return targets;
        }

        //3.获取用户名称
        List<Long> userIds = targets.stream().filter(target -> target.getType().equals(TargetTypes.TARGET_ID.getType())).map(target -> Long.valueOf(target.getValue())).distinct().collect(Collectors.toList());

        // User ids are deduplicated before the batch lookup, and the results are indexed by id so
        // each target finds its user without another call.
        if (!CollectionUtils.isEmpty(userIds)) {
            Response<List<UserModel>> userResponse = userRestAPI.getUserList(userIds);
            List<UserModel> userModels = userResponse.getData();

            Map<Long, UserModel> userMap = userModels.stream().collect(Collectors.toMap(UserModel::getId, u -> u));
            for (Target target : targets) {
                if (target.getType().equals(TargetTypes.TARGET_ID.getType())) {
                    UserModel userModel = userMap.get(Long.valueOf(target.getValue()));
                    target.setAttrs("name", userModel.getName());
                    target.setAttrs("phone", userModel.getPhoneNumber());
                }
            }
        }

        //4.获取机构信息
        List<Long> groupIds = targets.stream().filter(target -> target.getType().equals(TargetTypes.TARGET_ORG.getType())).map(target -> Long.valueOf(target.getValue())).distinct().collect(Collectors.toList());
        // Same pattern for organisation targets keyed by group id; the target value is parsed as a
        // Long, so it must be numeric.
        if (!CollectionUtils.isEmpty(groupIds)) {
            Response<List<GroupModel>> groupResponse = groupRestAPI.listByIds(groupIds);
            List<GroupModel> groupModels = groupResponse.getData();
            Map<Long, GroupModel> groupMap = groupModels.stream().collect(Collectors.toMap(GroupModel::getId, g -> g));
            for (Target target : targets) {
                if (target.getType().equals(TargetTypes.TARGET_ORG.getType())) {
                    GroupModel groupModel = groupMap.get(Long.valueOf(target.getValue()));
                    target.setAttrs("name", groupModel.getName());
                }
            }
        }

        return targets;

    }


    /**
     * Adds targets to every resource of the share in one batch call. The share must belong to the
     * current user; otherwise the assertion rejects it before any remote call.
     */
    public void targetAdd(Long shareId, List<Target> targets) {
        Long userId = SecurityUtils.getUser().getId();
        Assert.notNull(baseMapper.selectOne(Wrappers.<ShareEntity>lambdaQuery().eq(ShareEntity::getId, shareId).eq(ShareEntity::getOwnerId, userId)), "无效的分享");


        List<Long> resourceIds = shareResourceInfoService.list(Wrappers.<ShareResourceInfoEntity>lambdaQuery().eq(ShareResourceInfoEntity::getShareId, shareId)).
                stream().map(ShareResourceInfoEntity::getResourceId).collect(Collectors.toList());

        TargetBatch targetBatch = new TargetBatch();
        targetBatch.setBatchTypes(BatchTypes.add);
        targetBatch.setResourceIds(resourceIds);
        targetBatch.setTargets(targets);
        Response<List<Long>> response = remoteTargetService.batchTarget(targetBatch);
        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());
    }


    /**
     * Mirror of targetAdd with BatchTypes.delete: only the listed targets are removed from the
     * share's resources.
     */
    public void targetRemove(Long shareId, List<Target> targets) {
        Long userId = SecurityUtils.getUser().getId();
        Assert.notNull(baseMapper.selectOne(Wrappers.<ShareEntity>lambdaQuery().eq(ShareEntity::getId, shareId).eq(ShareEntity::getOwnerId, userId)), "无效的分享");
        List<Long> resourceIds = shareResourceInfoService.list(Wrappers.<ShareResourceInfoEntity>lambdaQuery().eq(ShareResourceInfoEntity::getShareId, shareId)).
                stream().map(ShareResourceInfoEntity::getResourceId).collect(Collectors.toList());

        TargetBatch targetBatch = new TargetBatch();
        targetBatch.setBatchTypes(BatchTypes.delete);
        targetBatch.setResourceIds(resourceIds);
        targetBatch.setTargets(targets);
        Response<List<Long>> response = remoteTargetService.batchTarget(targetBatch);
        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());
    }


    /**
     * Returns the policy service's targets for one resource id, without an ownership check or
     * decoration.
     */
    @Deprecated
    public List<Target> shareTargetList(Long resourceId, BaseForm baseForm) {
        Response<List<Target>> response = remoteTargetService.getTargetListByResourceId(resourceId, baseForm);
        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());
        return response.getData();
    }


    /**
     * Saves or updates targets for one resource directly in the policy service; the resource id
     * must be present and the target list non-empty.
     */
    @Deprecated
    public List<Target> shareTargetAdd(Long resourceId, List<Target> targets) {

        Assert.notNull(resourceId, "参数：资源不能为空");
        Assert.notEmpty(targets, "参数：目标不能为空");

        Response<List<Target>> response = remoteTargetService.saveOrUpdateTarget(resourceId, targets);
        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());

        return response.getData();
    }

    /**
     * Removes the given targets from one resource in the policy service, with the same argument
     * checks as shareTargetAdd.
     */
    @Deprecated
    public List<Target> shareTargetRemove(Long resourceId, List<Target> targets) {
        Assert.notNull(resourceId, "参数：资源不能为空");
        Assert.notEmpty(targets, "参数：目标不能为空");

        Response<List<Target>> response = remoteTargetService.removeTargetByResourceId(resourceId, targets);
        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());
        return response.getData();
    }


    /**
     * Deletes one of the current user's shares. Remote grants go first, with BatchTypes.deleteAll
     * on all its resource ids; the share row and its resource rows are removed locally only if
     * that call returns OK.
     */
    public void deleteShare(Long shareId) {

        Long userId = SecurityUtils.getUser().getId();

        ShareEntity shareEntity = baseMapper.selectOne(Wrappers.<ShareEntity>lambdaQuery().eq(ShareEntity::getId, shareId).eq(ShareEntity::getOwnerId, userId));


        Assert.notNull(shareEntity, "无效的分享");

        List<ShareResourceInfoEntity> list = shareResourceInfoService.list(Wrappers.<ShareResourceInfoEntity>lambdaQuery().eq(ShareResourceInfoEntity::getShareId, shareId));

        List<Long> resourceIds = list.stream().map(ShareResourceInfoEntity::getResourceId).collect(Collectors.toList());

        TargetBatch targetBatch = new TargetBatch();
        targetBatch.setBatchTypes(BatchTypes.deleteAll);
        targetBatch.setResourceIds(resourceIds);
        Response<List<Long>> response = remoteTargetService.batchTarget(targetBatch);

        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());
        log.info("删除授权信息完成.");


        baseMapper.deleteById(shareId);


        shareResourceInfoService.remove(Wrappers.<ShareResourceInfoEntity>lambdaQuery().eq(ShareResourceInfoEntity::getShareId, shareId));


    }


    /**
     * Creates a share under an existing share (share.getParentId()). Each requested document must
     * already be a resource of the parent share, and mergePermission checks that the requested
     * permissions stay within what the current user holds on those resources. The grant is then
     * created remotely and saved locally as in addShare.
     */
    public String addMultiShare(Share share) {

        log.info("多级授权:请求数据[{}]", share);


        Long shareId = share.getParentId();
        //1.上级分享是否存在
        ShareEntity parentEntity = super.getById(shareId);
        // A missing parent stops the request with SHARE_NOT_FIND before any remote call.
        ShareAssert.notNull(parentEntity, ShareErrorCode.SHARE_NOT_FIND);


        Long ownerId = parentEntity.getOwnerId();


        // 3.平台是否授权当前用户访问上级分享的资源

        //3.1 调用本地查询服务，获取当前分享要授权的资源
        List<ShareResource> resources = share.getResources();

        // One wrapper serves every document; setEntity swaps in a new query entity carrying the
        // parent share id and the current document id on each pass.
        List<ShareResourceInfoEntity> list = Lists.newArrayList();
        LambdaQueryWrapper<ShareResourceInfoEntity> wrapper = new LambdaQueryWrapper<>();

        resources.stream().map(ShareResource::getDocumentId).forEach(docId -> {
            ShareResourceInfoEntity shareResourceInfoEntity = ShareResourceInfoEntity.builder()
                    .shareId(shareId)
                    .documentId(docId)
                    .build();

            wrapper.setEntity(shareResourceInfoEntity);

            ShareResourceInfoEntity entity = shareResourceInfoService.getOne(wrapper);


            // A document that is not among the parent's resources rejects the request with
            // SHARE_RESOURCE_NOT_FIND.
            ShareAssert.notNull(entity, ShareErrorCode.SHARE_RESOURCE_NOT_FIND);

            list.add(entity);

        });


        //3.2 调用策略服务，获取当前用户访问资源的权限，判断权限是否足够（最后两个分享权限之间的比较）
        LiankongUser user = SecurityUtils.getUser();
        // A logged-in user is required, because the grant check below uses the user's phone
        // number.
        ShareAssert.notNull(user, ShareErrorCode.SHARE_USER_LOGIN);

        String phoneNumber = user.getPhoneNumber();
        // The current user is matched against the parent's grants only through a phone-number
        // target.
        Target target = new Target();
        target.setValue(phoneNumber);
        target.setType(TargetTypes.TARGET_PHONE.getType());


        //3.3 本次分享的权限
        List<SharePermission> permissions = share.getPermissions();

        // For every parent resource, the policy service returns the user's target entry with its
        // permissions. A missing entry or permission list means no grant, and the request fails
        // with SHARE_TARGET_NOT_ACCESS.
        list.stream().forEach(shareResourceInfoEntity -> {
            //3.2 请求策略服务
            Response<Target> response = remoteTargetService.getTargetByResourceId(shareResourceInfoEntity.getResourceId(), target);

            int code = response.getCode();

            ShareAssert.isTrue(code == ResponseBuilder.VALUE_OK, ShareErrorCode.POLICY_SERVER_ERROR);

            Target data = response.getData();

            ShareAssert.notNull(data, ShareErrorCode.SHARE_TARGET_NOT_ACCESS);

            List<Permission> targetPermissions = data.getPermissions();

            ShareAssert.notNull(targetPermissions, ShareErrorCode.SHARE_TARGET_NOT_ACCESS);
            //3.3 比较上级分享与本次分享的权限
            mergePermission(permissions, targetPermissions);

        });


        //4. 调用授权服务创建授权
        List<Long> resourceIds = share.getResources().stream().map(ShareResource::getDocumentId).collect(Collectors.toList());

        // Resources are built from the requested document ids as in addShare, and the permissions
        // sent are the ones checked above.
        Authorization authorization = buildAuthorization(resourceIds, share.getTargets(), share.getPermissions(), share.getAccessType());

        Response<List<Resource>> result = remoteAuthorizationService.createAuthorization(authorization);
        ShareAssert.isTrue(result.getCode() == ResponseBuilder.VALUE_OK, ShareErrorCode.POLICY_SERVER_ERROR);
        List<Resource> authResource = result.getData();


        //5. 保存分享
        ShareEntity entity = buildShare(user.getId(), share);
        // The new share's owner is the user making this share, not the parent's owner; depth
        // follows the parent as in addShare.
        entity.setOwnerName(user.getUsername());
        entity.setDepth(parentEntity == null ? 0 : parentEntity.getDepth() + 1);

        super.save(entity);


        List<ShareResourceInfoEntity> shareResourceInfoEntityList = buildShareResource(entity.getId(), authResource);


        shareResourceInfoService.saveBatch(shareResourceInfoEntityList);

        //6. 返回分享短码
        return entity.getUrlShort();
    }


    /**
     * Checks each requested permission against the held permission of the same name; a requested
     * name the user does not hold is rejected. Names in ShareConstant.list are compared as
     * integers, and some names get an extra type-specific check in the switch; the first failing
     * check throws.
     */
    private void mergePermission(List<SharePermission> permissions, List<Permission> targetPermissions) {

        permissions.stream().forEach(sharePermission -> {

            String sharePermissionName = sharePermission.getName();
            String sharePermissionValue = sharePermission.getValue();

            // Names are matched with equals, so case must agree; if several held permissions share
            // a name, findAny may pick any of them.
            Optional<Permission> any = targetPermissions.stream().filter(p -> p.getName().equals(sharePermissionName)).findAny();
            String targetPermissionValue = null;

            if (any.isPresent()) {


                targetPermissionValue = any.get().getValue();

                //升序比较
                boolean contains = ShareConstant.list.contains(sharePermissionName);
                // For listed names the requested value must not exceed the held one: requested 1
                // against held 2 passes, 3 against 2 fails. "readPageType" is the reverse, so
                // requested 3 against held 2 passes. Both values must parse as integers, or
                // NumberFormatException is thrown.
                if (contains) {
                    Integer shareValue = Integer.valueOf(sharePermissionValue);
                    Integer targetValue = Integer.valueOf(targetPermissionValue);


                    if (sharePermissionName
                            .equalsIgnoreCase("readPageType")) {
                        //读取页码比较特殊
                        ShareAssert.isTrue(shareValue >= targetValue, ShareErrorCode.SHARE_TARGET_NOT_ACCESS);
                    } else {
                        ShareAssert.isTrue(shareValue <= targetValue, ShareErrorCode.SHARE_TARGET_NOT_ACCESS);
                    }
                }


                //比较
                switch (sharePermissionName) {
                    // editType values are comma lists, checked as subsets in validateEditType.
                    case "editType":
                        validateEditType(sharePermissionValue, targetPermissionValue);
                        break;
                    // Both values must be ISO-8601 instants that Instant.parse accepts; the
                    // requested expiry may equal the held one but not be later.
                    case "expirationDate":
                        //时间比较：判断此瞬间是否在指定瞬间之后
                        boolean after = Instant.parse(sharePermissionValue).isAfter(Instant.parse(targetPermissionValue));
                        // 为true，自己的有效期更晚，不合法
                        ShareAssert.isFalse(after, ShareErrorCode.SHARE_TARGET_NOT_ACCESS);
                        break;
                    // Page lists are checked page by page in validatePage.
                    case "readPage":
                    case "editPage":

                        validatePage(sharePermissionValue, targetPermissionValue);
                        break;

                    default:
                        break;
                }


            } else {
                // A requested permission the user does not hold fails with the same
                // SHARE_TARGET_NOT_ACCESS code as one that exceeds the held value.
                throw new ShareException(ShareErrorCode.SHARE_TARGET_NOT_ACCESS.getCode(), ShareErrorCode.SHARE_TARGET_NOT_ACCESS.getMessage());
            }
        });


    }

    /**
     * Every comma-separated token of the requested value must occur in the held value after all
     * whitespace is removed: requested "a,b" against held "a, b, c" passes, and "a,d" fails on d.
     * A blank requested value skips the check.
     */
    private void validateEditType(String sharePage, String targetPage) {

        if (StringUtils.isBlank(sharePage)) {
            return;
        }
        //编辑类型，各个权限要单独比较
        String[] shareSplit = StringUtils.deleteWhitespace(sharePage).split(",");
        String[] targetSplit = StringUtils.deleteWhitespace(targetPage).split(",");


        // Tokens are compared exactly and case-sensitively; their order and any duplicates do not
        // matter.
        for (String s : shareSplit) {

            boolean exist = false;
            for (String s1 : targetSplit) {
                if(s.equals(s1)){
                    exist = true;
                }
            }
            ShareAssert.isTrue(exist, ShareErrorCode.SHARE_TARGET_NOT_ACCESS);
        }
    }


    /**
     * Each requested token is a single page or an inclusive "start-end" range, and codeExist must
     * find every page it covers in the held list. Requested "1,3-4" against held "1-5" checks
     * pages 1, 3 and 4 and passes; requested "6" fails.
     */
    private void validatePage(String sharePage, String targetPage) {


        String[] shareSplit = StringUtils.deleteWhitespace(sharePage).split(",");
        String[] targetSplit = StringUtils.deleteWhitespace(targetPage).split(",");

        for (String s : shareSplit) {

            // Blank tokens, such as the empty piece left by a trailing comma, are ignored.
            boolean noneBlank = StringUtils.isNoneBlank(s);
            if (noneBlank) {
                boolean numeric = StringUtils.isNumeric(s);
                if (numeric) {

                    boolean exist = codeExist(Integer.valueOf(s), targetSplit);

                    ShareAssert.isTrue(exist, ShareErrorCode.SHARE_TARGET_NOT_ACCESS);

                } else {
                    //含有-
                    String[] split1 = s.split("-");
                    // Any non-numeric token is read as start-end. A token without a dash makes
                    // split1[1] throw ArrayIndexOutOfBoundsException, and a reversed range like
                    // "5-3" checks no pages.
                    Integer start = Integer.valueOf(split1[0]);
                    Integer end = Integer.valueOf(split1[1]);

                    // Ranges are expanded page by page, so each page in a wide range costs one
                    // scan of the held list.
                    while (start <= end) {

                        boolean exist = codeExist(start, targetSplit);
                        ShareAssert.isTrue(exist, ShareErrorCode.SHARE_TARGET_NOT_ACCESS);
                        start++;
                    }
                }
            }
        }
    }

    /**
     * Returns true when pageCode equals a numeric held token or lies inside an inclusive held
     * range. Page 4 against ["1","3-6"] skips "1" and matches 3 ≤ 4 ≤ 6; page 7 returns false.
     */
    private boolean codeExist(int pageCode, String[] targetSplit) {
        for (String s : targetSplit) {
            boolean noneBlank = StringUtils.isNoneBlank(s);
            if (noneBlank) {
                boolean numeric = StringUtils.isNumeric(s);
                if (numeric) {
                    // The comparison is textual, so a held token "04" does not match page 4.
                    if (String.valueOf(pageCode).equals(s)) {
                        return true;
                    }
                } else {
                    String[] split1 = s.split("-");
                    int start = Integer.valueOf(split1[0]);
                    int end = Integer.valueOf(split1[1]);

                    if (pageCode >= start && pageCode <= end) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void page(String sharePage, String targetPage) {

        BitSet bitSet = new BitSet();

        String[] split = StringUtils.split(targetPage, ",");
        for (String s : split) {
            boolean noneBlank = StringUtils.isNoneBlank(s);
            if (noneBlank) {
                boolean numeric = StringUtils.isNumeric(s);
                if (numeric) {
                    bitSet.set(Integer.valueOf(s));
                } else {
                    //含有-
                    String[] split1 = s.split("-");
                    Integer start = Integer.valueOf(split1[0]);
                    Integer end = Integer.valueOf(split1[1]);

                    while (start <= end) {

                        bitSet.set(start);
                        start++;
                    }
                }
            }
        }

        String[] share = StringUtils.split(sharePage, ",");
        for (String s : share) {
            boolean noneBlank = StringUtils.isNoneBlank(s);
            if (noneBlank) {
                boolean numeric = StringUtils.isNumeric(s);
                if (numeric) {

                    boolean b = bitSet.get(Integer.valueOf(s));
                    ShareAssert.isTrue(b, ShareErrorCode.SHARE_TARGET_NOT_ACCESS);

                } else {
                    //含有-
                    String[] split1 = s.split("-");
                    Integer start = Integer.valueOf(split1[0]);
                    Integer end = Integer.valueOf(split1[1]);

                    while (start <= end) {

                        boolean b = bitSet.get(start);

                        ShareAssert.isTrue(b, ShareErrorCode.SHARE_TARGET_NOT_ACCESS);
                        start++;
                    }
                }
            }
        }
    }


    //region 扫码分享

    /****************后置分享*********************/

    /**
     * 后置分享扫码分享接口
     */
    public String quickShareAfter(ShareQuickAfter shareQuickAfter) {
        // Starts a share pushed to a user who showed their code. The target comes from the request
        // or from the ShareTicket that quickShareCode stored under the bare code, and a new code
        // then holds the documents with that target as the only allowed user.
        log.info("后置分享扫码提交数据:请求参数=[{}]", shareQuickAfter);

        //1. 获取二维码是否过期
        ShareTicket shareTicket = ticketCache.get(shareQuickAfter.getCodeTicket(), ShareTicket.class);


        //2. 获取目标
        Long targetId = shareQuickAfter.getTargetValue();
        // The ticket is required only when the request carries no target; in that case a missing
        // ticket counts as expired.
        if (ObjectUtils.isEmpty(targetId)) {
            Assert.notNull(shareTicket, "二维码过期");
            targetId = shareTicket.getTargetValue();
            Assert.notNull(targetId, "二维码无效");
        }


        //3. 生成新的二维码
        String shareQRCode = UUIDUtils.getValue(true);

        //  4.存储至缓存QuickShareTicket
        ShareQuickBefore shareQuickBefore = ShareQuickBefore.builder().docIds(shareQuickAfter.getDocIds())
                .users(Sets.newHashSet(targetId)).codeTypes(ShareCodeTypes.share_code_after).build();

        // Stored under the prefixed key as type share_code_after with no owner set, so
        // scanShareCode returns its documents without adding users, and scanToRead checks readers
        // against the single target.
        ticketCache.put(buildQuickKey(shareQRCode), shareQuickBefore);


        //5. 通知目标
        pushBySocket(shareQRCode, targetId);
        // The target has been sent the new code on its share_code_after destination, and the
        // caller gets the same code back.
        return shareQRCode;

    }

    /**
     * Sends the code inside an OK Response to the user whose name is the target id as text, on the
     * destination given by share_code_after's value.
     */
    @Async
    public void pushBySocket(String key, Long targetValue) {
        log.info("后置分享推送通知:target={{}],ticket=[{}],address=[{}]", targetValue, key, "share_code_after");

        Response build = ResponseBuilder.ok(key).build();
        messagingTemplate.convertAndSendToUser(targetValue + "", ShareCodeTypes.share_code_after.getValue(), build);
    }


    //endregion


    //region 前置分享

    public static String buildQuickKey(String shareQRCode) {
        // Code "abc", for example, becomes "lk:share:quickcode:abc".
        return String.format(REDIS_QUICK_KEY, shareQRCode);

    }

    /**
     * 前置扫码
     *
     * @return shareTicket
     */
    public String quickShareBefore(Long[] docIds) {
        // Creates a share code for the current user's documents. The user becomes the owner and
        // the allowed-user set starts empty, filled as others scan the code; the front end draws
        // the QR image.
        Long userId = SecurityUtils.getUser().getId();

        String shareQRCode = UUIDUtils.getValue(true);

        ShareQuickBefore shareQuickBefore = ShareQuickBefore.builder().docIds(Arrays.asList(docIds))
                .owner(userId)
                .users(new HashSet<>()).codeTypes(ShareCodeTypes.share_code_before).build();


        // This is the prefixed key that scanShareCode, scanToRead, getTicketUser and
        // closeShareTicket read.
        ticketCache.put(buildQuickKey(shareQRCode), shareQuickBefore);

        // 二维码由前端生成
        log.info("前置分享生成二维码:参数=[{}]", shareQuickBefore);

        return shareQRCode;

    }


    /**
     * 扫码获取资源文件
     */
    public List<Long> scanShareCode(String shareTicket) {


        //1. 获取二维码是否过期
        ShareQuickBefore shareQuickBefore = ticketCache.get(buildQuickKey(shareTicket), ShareQuickBefore.class);

        // A missing cache entry means the code expired or was closed, and the request fails with
        // REQUEST_QUICK_EXPIRE.
        ShareAssert.notNull(shareQuickBefore, ShareErrorCode.REQUEST_QUICK_EXPIRE);

        log.info("二维码分享获取资源列表:codeTicket=[{}],原数据=[{}]", shareTicket, shareQuickBefore);

        //2. 如果合法则通知发起人准备推送
        String value = shareQuickBefore.getCodeTypes().getValue();
        // Only share_code_before codes record the scanner: the user id joins the set, and the
        // entry is written back under the same key so later reads see it. A rescan adds no
        // duplicate, since users is a Set, but notifies the owner again.
        if (ObjectUtils.nullSafeEquals(value, ShareCodeTypes.share_code_before.getValue())) {

            Long userId = SecurityUtils.getUser().getId();

            shareQuickBefore.getUsers().add(userId);
            ticketCache.put(buildQuickKey(shareTicket), shareQuickBefore);
            log.info("扫二维码推送通知:用户{}扫码进入", userId);

            Response build = ResponseBuilder.ok(userId).build();

            // The owner receives the scanning user's id on the share_code_before destination.
            messagingTemplate.convertAndSendToUser(shareQuickBefore.getOwner() + "", ShareCodeTypes.share_code_before.getValue(), build);

        }


        // The document list is returned for every code type, including those where the scanner was
        // not added.
        return shareQuickBefore.getDocIds();

    }


    /**
     * -1表示未配权
     */
    public String scanToRead(String shareTicket, Long docId) {


        //1. 获取二维码是否过期
        ShareQuickBefore shareQuickBefore = ticketCache.get(buildQuickKey(shareTicket), ShareQuickBefore.class);
        // Returns a reader URL for one document reached through a share code, handling three code
        // types. auth_code reads anonymously with no further checks; share_code_before requires
        // the document to lie inside the shared set and the caller to be in the user set; every
        // other type runs the same checks but reads anonymously.
        ShareAssert.notNull(shareQuickBefore, ShareErrorCode.REQUEST_QUICK_EXPIRE);


        //2. 预览
        String value = shareQuickBefore.getCodeTypes().getValue();

        // The reader gets user id "-1", the file id and the expiry "15m".
        if (ObjectUtils.nullSafeEquals(value, ShareCodeTypes.auth_code.getValue())) {
            ReaderForm readerForm = new ReaderForm();
            readerForm.setUserId("-1");
            readerForm.setFileId(String.valueOf(docId));
            readerForm.setExpires("15m");

            return callReader(readerForm);

        } else if (ObjectUtils.nullSafeEquals(value, ShareCodeTypes.share_code_before.getValue())) {

            Long userId = SecurityUtils.getUser().getId();

            Set<Long> users = shareQuickBefore.getUsers();
            List<Long> docIds = shareQuickBefore.getDocIds();

            // check accepts the document itself or any descendant of a shared folder, walking up
            // parent ids through the document service.
            boolean check = check(docIds, docId);
            Assert.isTrue(check, "无效的文档");

            // The caller must have scanned the code first, because scanShareCode is what adds them
            // to the set.
            Assert.isTrue(users.contains(userId), "无阅读权限");


            ReaderForm readerForm = new ReaderForm();
            readerForm.setUserId(String.valueOf(userId));
            readerForm.setFileId(String.valueOf(docId));
            readerForm.setExpires("15m");

            return callReader(readerForm);

        } else {


            List<Long> docIds = shareQuickBefore.getDocIds();

            boolean check = check(docIds, docId);

            Assert.isTrue(check, "无效的文档");

            LiankongUser user = SecurityUtils.getUser();
            // A missing login is rejected here explicitly; for share_code_after codes the set
            // holds the target chosen in quickShareAfter.
            Assert.isTrue(user != null && shareQuickBefore.getUsers().contains(user.getId()), "无阅读权限");


            ReaderForm readerForm = new ReaderForm();
            readerForm.setUserId("-1");
            readerForm.setFileId(String.valueOf(docId));
            readerForm.setExpires("15m");

            return callReader(readerForm);


        }


    }


    /**
     * 递归验证docId的父目录是否在父资源列表里面
     */
    public boolean check(List<Long> docIds, Long docId) {

        // Recursive membership test: docId passes if it or any ancestor is in docIds. With docIds
        // [10] and document 42, whose parent is 17 and grandparent 10, it checks 42, then 17, then
        // 10, and returns true. A document the service cannot return ends the walk with false, and
        // each level costs one remote call.
        log.info("阅读验证:docId=[{}],list=[{}]", docId, docIds);
        boolean contains = docIds.contains(docId);
        if (contains) {
            return true;
        }

        //1. 获取本文件的父级
        Response<DocumentInfo> response = documentRestAPI.documentInfo(docId);
        // A non-OK response throws instead of returning false.
        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());

        DocumentInfo document = response.getData();

        log.info("文档服务返回:document=[{}]", response.getData());
        if (ObjectUtils.isEmpty(document)) {
            return false;
        }

        Long parentId = document.getParentId();


        return check(docIds, parentId);

    }


    /**
     * Only the code's owner may list who scanned it; the owner id stored by quickShareBefore is
     * compared with the caller.
     */
    public Set<Long> getTicketUser(String shareTicket) {

        ShareQuickBefore shareQuickBefore = ticketCache.get(buildQuickKey(shareTicket), ShareQuickBefore.class);

        ShareAssert.notNull(shareQuickBefore, ShareErrorCode.REQUEST_QUICK_EXPIRE);

        Long userId = SecurityUtils.getUser().getId();

        Assert.isTrue(shareQuickBefore.getOwner().equals(userId), "无权限获取扫码用户列表");


        return shareQuickBefore.getUsers();

    }

    /**
     * Removes users from the allowed set and writes the entry back, so those users then fail the
     * membership check in scanToRead. The same owner-only rule applies.
     */
    public void deleteTicketUser(String shareTicket, List<Long> users) {

        ShareQuickBefore shareQuickBefore = ticketCache.get(buildQuickKey(shareTicket), ShareQuickBefore.class);

        ShareAssert.notNull(shareQuickBefore, ShareErrorCode.REQUEST_QUICK_EXPIRE);

        Long userId = SecurityUtils.getUser().getId();

        Assert.isTrue(shareQuickBefore.getOwner().equals(userId), "无权限剔除扫码用户");


        shareQuickBefore.getUsers().removeAll(users);
        ticketCache.put(buildQuickKey(shareTicket), shareQuickBefore);

    }


    //endregion


    //region 分享调用链获取

    /**
     * 通过分享id获取一个分享树
     */
    public ShareChain shareChain(Long startId) {
        // Builds a tree rooted at one of the caller's own shares. The children are all shares
        // whose parentId points down the chain, whoever owns them.
        LiankongUser user = SecurityUtils.getUser();

        LambdaQueryWrapper lambda = new LambdaQueryWrapper<ShareEntity>()
                .eq(ShareEntity::getOwnerId, user.getId()).eq(ShareEntity::getId, startId);

        ShareEntity shareEntity = super.getOne(lambda);


        ShareAssert.notNull(shareEntity, ShareErrorCode.SHARE_NOT_FIND);

        ShareChain shareChain = new ShareChain(toShare(shareEntity));

        // recurseShareTree fills the children depth first.
        recurseShareTree(shareChain);

        return shareChain;
    }


    /**
     * 通过文档id获取分享树
     */

    public ShareChain shareChainByDocument(Long documentId) {

        // Builds a forest for a document: each share of this document owned by the caller becomes
        // a top chain under an empty root ShareChain and is expanded by recurseShareTree.
        LiankongUser user = SecurityUtils.getUser();

        LambdaQueryWrapper<ShareResourceInfoEntity> lambda = new LambdaQueryWrapper<ShareResourceInfoEntity>()
                .eq(ShareResourceInfoEntity::getDocumentId, documentId);

        List<ShareResourceInfoEntity> list = shareResourceInfoService.list(lambda);

        ShareAssert.notNull(list, ShareErrorCode.SHARE_NOT_FIND);

        // One query per resource row; rows of other users' shares yield null and are dropped by
        // the filter, as the note below says.
        List<ShareChain> collect = list.stream().map(shareResourceInfoEntity -> {
            LambdaQueryWrapper lambdaQueryWrapper = new LambdaQueryWrapper<ShareEntity>()
                    .eq(ShareEntity::getOwnerId, user.getId()).eq(ShareEntity::getId, shareResourceInfoEntity.getShareId());


            ShareEntity shareEntity = super.getOne(lambdaQueryWrapper);

            // 其他用户的再分享不是本人分享链的起点（它们挂在上级分享下面），跳过
            return shareEntity;

        }).filter(shareEntity -> shareEntity != null).map(shareEntity -> toShare(shareEntity)).map(node -> new ShareChain(node)).collect(Collectors.toList());

        ShareAssert.notNull(collect, ShareErrorCode.SHARE_NOT_FIND);


        ShareChain shareChain = new ShareChain();
        shareChain.setChildren(collect);


        // The top chains are expanded in parallel on the common fork-join pool, and each task
        // works on its own chain.
        collect.stream().parallel().forEach(chain -> {
            recurseShareTree(chain);
        });

        return shareChain;
    }


    /**
     * Copies the share row into a tree node; the user name comes from the stored ownerName, so no
     * user lookup is needed.
     */
    private ShareNode toShare(ShareEntity data) {
        ShareNode node = new ShareNode();
        node.setShareId(data.getId());
        node.setOwnerId(data.getOwnerId());
        node.setCreateDate(data.getCreateDate());
        node.setDescription(data.getDescription());
        node.setParentId(data.getParentId());
        node.setDepth(data.getDepth());
        node.setCount(data.getCount());
        node.setState(data.getState());


        node.setUserName(data.getOwnerName());


        return node;
    }

    /**
     * 递归查询分享树
     */
    private void recurseShareTree(ShareChain tree) {


        // One query per node for its direct children, then recursion into each child. A share with
        // no children ends the branch, so the recursion is as deep as the deepest share depth
        // below the start.
        LambdaQueryWrapper<ShareEntity> lambda = new QueryWrapper<ShareEntity>()
                .lambda();
        lambda.eq(ShareEntity::getParentId, tree.getShareId());

        List<ShareEntity> list = super.list(lambda);
        if (list.size() <= 0) {
            return;
        }

        for (ShareEntity child : list) {
            ShareChain childTree = new ShareChain(toShare(child));
            tree.getChildren().add(childTree);
            recurseShareTree(childTree);
        }

    }

    //endregion

    /**
     * 阅读预览文件URL
     *
     * @param documentId     文档ID
     * @param documentRootId 文档根目录ID
     */
    public String readerUrl(Long shareId, Long documentId, Long documentRootId) {

        // Returns a reader URL for documentId opened through shareId. documentRootId lets a file
        // inside a shared folder be opened: resource rows matching either id are fetched, and
        // check confirms documentId is one of them or lies beneath one.
        try {
            List<ShareResourceInfoEntity> resourceInfos = shareResourceInfoService.list(Wrappers.<ShareResourceInfoEntity>lambdaQuery().eq(ShareResourceInfoEntity::getShareId, shareId)
                    .in(ShareResourceInfoEntity::getDocumentId, documentId, documentRootId));

            List<Long> resourceIds = resourceInfos.stream().map(ShareResourceInfoEntity::getResourceId).collect(Collectors.toList());

            // A share with no row for either id is rejected before any remote call.
            Assert.notEmpty(resourceIds, "当前分享无有效的资源");
            Assert.isTrue(check(resourceInfos.stream().map(ShareResourceInfoEntity::getDocumentId).collect(Collectors.toList()), documentId), "无效的文档");

            LiankongUser user = SecurityUtils.getUser();

            String accessUrl = null;
            // Without a login only public resources can be read; with a login, the user's own
            // rights, ownership of the share, or the share's granted permissions decide.
            if (user == null) {
                accessUrl = noLoginReader(documentId, resourceIds);
            } else {
                accessUrl = loginReader(user, shareId, documentId, resourceIds);
            }

            // The read counters of all matched rows go up by one only after a URL was obtained,
            // since any earlier failure throws.
            resourceInfos.forEach(r -> r.setReadCount(r.getReadCount() + 1));

            shareResourceInfoService.updateBatchById(resourceInfos);
            return accessUrl;
        } catch (Exception e) {
            // Failures are printed and logged, then rethrown unchanged.
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Anonymous reading: the policy service returns the share's resources, and the first one must
     * have PUBLIC access; the reader is then called as user "-1". Only the first resource decides,
     * as the step note says.
     */
    private String noLoginReader(Long documentId, List<Long> resourceIds) {

        log.info("未登录用户阅读分享的文档[" + documentId + "]");

        //1.调用授权服务，校验是否有访问分享资源的权限
        Response<List<Resource>> policyResponse = remoteResourceService.getResourceByIds(resourceIds);

        Assert.isTrue(policyResponse.getCode() == ResponseBuilder.VALUE_OK, policyResponse.getMessage());

        List<Resource> resourceList = policyResponse.getData();

        Assert.notEmpty(resourceList, "无阅读权限");


        //2. 本次授权只有一个资源
        Resource res = resourceList.get(0);
        Assert.isTrue(ResourceAccessTypes.PUBLIC.getValue().equals(res.getAccessTypes().getValue()), "未登录用户不能访问受限资源");

        //3. 调用阅读器获取url

        ReaderForm readerForm = new ReaderForm();
        readerForm.setFileId(String.valueOf(documentId));
        readerForm.setUserId("-1");
        readerForm.setExpires("15m");

        return callReader(readerForm);
    }

    /**
     * The reader form carries the real user id. The checks run in order: the document-level rules
     * in hasPermission, then ownership of the share; otherwise the permissions from
     * callAuthorization go into the reader data under "permissions".
     */
    private String loginReader(LiankongUser user, Long shareId, Long documentId, List<Long> resourceIds) {
        Long userId = user.getId();
        String phone = user.getPhoneNumber();


        ReaderForm readerForm = new ReaderForm();
        readerForm.setUserId(String.valueOf(userId));
        readerForm.setFileId(String.valueOf(documentId));
        readerForm.setExpires("15m");

        //1. 获取文档详情
        Response<DocumentInfo> response = documentRestAPI.documentInfo(documentId);

        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());
        DocumentInfo document = response.getData();


        //2. 先看这个用户是否有这个文档的权限，有就直接返回URL
        if (hasPermission(userId, document)) {
            return callReader(readerForm);
        } else {
            //3. 看看分享是否是本用户发出来的
            Long shareOwner = baseMapper.selectById(shareId).getOwnerId();
            // The owner of the share reads without a permission map, like a user who passes
            // hasPermission.
            if (shareOwner.equals(userId)) {
                return callReader(readerForm);
            } else { //4. 调用授权服务获取权限

                Map<String, Object> data = new HashMap<String, Object>();


                // The map is empty when the resource is public; otherwise it holds the
                // name-to-value pairs of the first matching target.
                data.put("permissions", callAuthorization(userId, phone, resourceIds));
                readerForm.setData(data);

                return callReader(readerForm);
            }
        }

    }

    /**
     * The reader service answers with a map: code 0 means success and "url" holds the link, while
     * any other code throws with its "msg". A missing "code" fails when unboxed, and a non-Integer
     * one fails the cast.
     */
    private String callReader(ReaderForm readerForm) {
        Map<String, Object> readerCheck = readerRestAPI.readUrl(readerForm);
        Assert.isTrue((Integer) readerCheck.get("code") == 0, (String) readerCheck.get("msg"));
        return (String) readerCheck.get("url");
    }

    /**
     * Asks the policy service to check the user, identified by id and by phone, against the
     * resources, and reads only the first returned resource. PUBLIC access gives an empty
     * permission map; otherwise the first target's permissions are collected into a map, where a
     * duplicate permission name makes Collectors.toMap throw IllegalStateException.
     */
    private Map<String, String> callAuthorization(Long userId, String phone, List<Long> resourceIds) {

        Map<String, String> permissionMap = new HashMap<>();

        List<Target> targetList = new ArrayList<>();

        Target target1 = new Target();
        target1.setType(TargetTypes.TARGET_ID.name());
        target1.setValue(String.valueOf(userId));
        targetList.add(target1);

        Target target2 = new Target();
        target2.setType(TargetTypes.TARGET_PHONE.name());
        target2.setValue(phone);
        targetList.add(target2);


        TargetBatch targetBatch = new TargetBatch();
        targetBatch.setBatchTypes(BatchTypes.check);
        targetBatch.setTargets(targetList);
        targetBatch.setResourceIds(resourceIds);


        log.info("调用授权服务，校验用户是否有访问资源权限");

        // A non-OK code or an empty result both throw, so a URL is never built for a user without
        // a grant.
        Response<List<Resource>> policyResponse = remoteAuthorizationService.checkAuthorization(targetBatch);


        Assert.isTrue(policyResponse.getCode() == ResponseBuilder.VALUE_OK, policyResponse.getMessage());

        List<Resource> resourceList = policyResponse.getData();

        Assert.notEmpty(resourceList, "无阅读权限");


        //2. 本次授权只有一个资源
        Resource res = resourceList.get(0);
        //3. 获取权限列表
        if (ResourceAccessTypes.PUBLIC.getValue().equals(res.getAccessTypes().getValue())) {
            return permissionMap;
        }

        List<Target> targets = res.getTargets();

        Assert.notEmpty(targets, "无阅读权限");

        List<Permission> permissions = targets.get(0).getPermissions();
        permissionMap = permissions.stream().collect(Collectors.toMap(Permission::getName, Permission::getValue));

        return permissionMap;
    }

    /**
     * Document-level rule: the creator or owner passes at once. Otherwise the document must carry
     * a "bumen" attribute that matches one of the user's group ids. If it also carries a non-empty
     * "miji" attribute, that attribute must equal the user's first role name starting with "MJ_".
     */
    private boolean hasPermission(Long userId, DocumentInfo doc) {

        // 本人创建或者拥有
        if (userId.equals(doc.getCreateTargetId()) || userId.equals(doc.getOwnTargetId())) {
            return true;
        }

        Map<String, Object> attrs = doc.getAttrs();
        //部门权限
        Object departmentId = attrs.get("bumen");
        // Without the "bumen" attribute this returns false, and loginReader falls back to the
        // share-owner and policy checks.
        if (departmentId == null) {
            // 没有部门权限，不允许访问
            return false;
        }

        // 获取本人所在部门id列表
        Response<List<GroupModel>> groupList = userRestAPI.getGroupList(userId);
        // A failed group lookup counts as having no groups rather than as an error.
        List<Long> groupIds = null;
        if (groupList.getCode() == ResponseBuilder.VALUE_OK) {
            List<GroupModel> data = groupList.getData();
            if (!CollectionUtils.isEmpty(data))
                groupIds = data.stream().map(GroupModel::getId).collect(Collectors.toList());
        }

        // 部门不允许，可以直接拒绝访问（属性值可能是数字或字符串，按字符串比较）
        if (CollectionUtils.isEmpty(groupIds) || groupIds.stream().noneMatch(id -> String.valueOf(id).equals(String.valueOf(departmentId)))) {
            // Both sides are compared as strings, as the note says; an attribute Integer 12 and
            // group id 12L both become "12" and match, where equals would not.
            return false;
        }

        // 密级权限
        Object miji = attrs.get("miji");
        // Without a "miji" attribute, group membership is enough.
        if (ObjectUtils.isEmpty(miji)) {
            return true;
        }

        // 获取我的密级权限
        String roleMiji = "";
        // The attribute is compared with equals, so it must be a String holding the exact role
        // name; a user with no role starting with "MJ_" keeps the initial value and cannot match a
        // non-empty attribute.
        List<String> roleNames = SecurityUtils.getRoleNames();
        Optional<String> mijiRole = roleNames.stream().filter(roleName -> roleName.startsWith("MJ_")).findFirst();
        if (mijiRole.isPresent()) {
            roleMiji = mijiRole.get();
        }

        return miji.equals(roleMiji);
    }


    /**
     * Issues a code that identifies the current user for the share_code_after flow. It is stored
     * as a ShareTicket under the bare key, not through buildQuickKey, which is how quickShareAfter
     * reads it back.
     */
    public String quickShareCode() {
        String key = UUIDUtils.getValue(true);

        LiankongUser user = SecurityUtils.getUser();
        Long id = user.getId();

        ticketCache.put(key, new ShareTicket().setCodeTypes(ShareCodeTypes.share_code_after).setCodeTicket(key).setTargetValue(id));


        return key;
    }

    public void closeShareTicket(String ticket) {
        ShareQuickBefore shareQuickBefore = ticketCache.get(buildQuickKey(ticket), ShareQuickBefore.class);
        // The entry is evicted whether or not it existed; a "close" message is pushed only if it
        // did.
        ticketCache.evict(buildQuickKey(ticket));

        if (ObjectUtils.isEmpty(shareQuickBefore)) {
            return;
        }

        Response build = ResponseBuilder.ok("close").build();

        String value = shareQuickBefore.getCodeTypes().getValue();
        // For share_code_before codes the owner is told; for other types each user in the set is,
        // on the destination named by the code type's value.
        if (ObjectUtils.nullSafeEquals(value, ShareCodeTypes.share_code_before.getValue())) {
            log.info("二维码分享取消推送通知:user=[{}]", shareQuickBefore.getOwner());
            messagingTemplate.convertAndSendToUser(shareQuickBefore.getOwner() + "", value, build);
        } else {
            Set<Long> users = shareQuickBefore.getUsers();
            log.info("二维码分享取消推送通知:user=[{}]", users);
            users.forEach(userId -> {
                messagingTemplate.convertAndSendToUser(userId + "", value, build);
            });
        }

    }

}
