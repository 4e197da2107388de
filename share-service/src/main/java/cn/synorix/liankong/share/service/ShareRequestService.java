/*
 * Handles access to shares: SMS verification of requesters, creation and audit of reading
 * requests, scan-code grants, and document access applications. sendCode writes codes into the
 * "sms" cache under keys built by getKey, and readerCheck or createShareRequest read them back.
 * Scan-code tickets come in through the "share_ticket" cache in quickShareRequest, and creatAuth
 * puts a ShareQuickBefore back into it. Authorization targets are added, updated, checked or
 * selected for the resource IDs found in a share's ShareResourceInfoEntity rows, through
 * TargetFeignService and AuthorizationFeignService. Results reach users by site message, by SMS
 * and, for quick grants, by a WebSocket push.
 */
package cn.synorix.liankong.share.service;

import cn.synorix.liankong.api.document.client.DocumentRestAPI;
import cn.synorix.liankong.api.document.model.DocumentInfo;
import cn.synorix.liankong.api.reader.client.ReaderRestAPI;
import cn.synorix.liankong.api.reader.model.ReaderForm;
import cn.synorix.liankong.api.user.RemoteUpmsService;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.share.entity.ShareEntity;
import cn.synorix.liankong.db.share.entity.ShareRequestEntity;
import cn.synorix.liankong.db.share.entity.ShareResourceInfoEntity;
import cn.synorix.liankong.db.share.mapper.ShareRequestMapper;
import cn.synorix.liankong.db.share.vo.ShareRequestVo;
import cn.synorix.liankong.msg.client.FeignSendClient;
import cn.synorix.liankong.msg.model.SiteMessageModel;
import cn.synorix.liankong.msg.types.MessageType;
import cn.synorix.liankong.policy.client.AuthorizationFeignService;
import cn.synorix.liankong.policy.client.TargetFeignService;
import cn.synorix.liankong.policy.model.Authorization;
import cn.synorix.liankong.policy.model.Permission;
import cn.synorix.liankong.policy.model.Resource;
import cn.synorix.liankong.policy.model.Target;
import cn.synorix.liankong.policy.model.TargetBatch;
import cn.synorix.liankong.policy.types.BatchTypes;
import cn.synorix.liankong.policy.types.ResourceAccessTypes;
import cn.synorix.liankong.share.code.ShareCode;
import cn.synorix.liankong.share.error.ShareErrorCode;
import cn.synorix.liankong.share.error.ShareException;
import cn.synorix.liankong.share.model.RequestAuth;
import cn.synorix.liankong.share.model.ShareQuickBefore;
import cn.synorix.liankong.share.model.ShareRequest;
import cn.synorix.liankong.share.model.ShareRequestQuick;
import cn.synorix.liankong.share.model.ShareTicket;
import cn.synorix.liankong.share.tools.ShareAssert;
import cn.synorix.liankong.share.types.AuditTypes;
import cn.synorix.liankong.share.types.ShareCodeTypes;
import cn.synorix.liankong.share.types.TargetTypes;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.utils.RandomUtils;
import cn.synorix.liankong.utils.UUIDUtils;
import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;
import cn.synorix.sms.api.SMSRestAPI;
import cn.synorix.sms.form.SendForm;
import cn.synorix.sms.types.SMSTypeEnum;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.Cache;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * <p>
 * 分享申请响应服务
 * </p>
 *
 */
@Service
public class ShareRequestService extends ServiceImpl<ShareRequestMapper, ShareRequestEntity> {
    private static final Logger log = LoggerFactory.getLogger(ShareRequestService.class);
    @Autowired
    private ShareService shareService;
    @Autowired
    private ShareResourceInfoService shareResourceInfoService;
    @Autowired
    private TargetFeignService targetFeignService;
    @Autowired
    private AuthorizationFeignService authorizationFeignService;
    @Autowired
    private SMSRestAPI smsRestAPI;
    @Autowired
    private ReaderRestAPI readerRestAPI;
    @Autowired
    private RemoteUpmsService userRestAPI;
    @Autowired
    private DocumentRestAPI documentRestAPI;
    /**
     * Holds verification codes and their side entries (document ID, reader user ID), all keyed
     * through getKey; sendCode writes them, and readerCheck and createShareRequest read them.
     */
    @Autowired
    @Qualifier("sms")
    private Cache smsCache;
    /**
     * Read by quickShareRequest to find a ShareTicket by its code ticket, and written by creatAuth
     * with the prepared ShareQuickBefore under ShareService.buildQuickKey.
     */
    @Autowired
    @Qualifier("share_ticket")
    private Cache ticketCache;
    /**
     * Used only by pushBySocket to deliver the grant code to a user-specific WebSocket
     * destination.
     */
    @Autowired
    private SimpMessagingTemplate messagingTemplate;
    @Autowired
    private FeignSendClient feignSendClient;

    /**
     * 获取短信key
     *
     * @param key
     * @param phone
     * @return
     */
    public static String getKey(String key, String phone) {
        // Composes a cache key from a namespace and an identifier; getKey("A", "p_7") gives
        // "SMS:A:p_7". Deputy codes append a serial and suffixes to the phone, so several codes
        // for one phone can coexist.
        return "SMS:" + key + ":" + phone;
    }

    /**
     * 判断当前用户是否尚未关联该分享（未登录或未关联返回true）
     *
     * @param shareId
     * @return
     */
    public boolean subscribeCheck(Long shareId) {
        // An anonymous caller is reported as not yet linked, so the method returns true without
        // any remote call.
        LiankongUser liankongUser = SecurityUtils.getUser();
        if (liankongUser == null) {
            return true;
        }
        List<ShareResourceInfoEntity> resourceInfoEntities = shareResourceInfoService.list(Wrappers.lambdaQuery(ShareResourceInfoEntity.class).eq(ShareResourceInfoEntity::getShareId, shareId));
        // Only the first resource of the share is checked, so the answer reflects that resource
        // alone; an empty list makes get(0) throw IndexOutOfBoundsException.
        Long resourceId = resourceInfoEntities.get(0).getResourceId();
        Long userId = liankongUser.getId();
        String phoneNumber = liankongUser.getPhoneNumber();
        Target target1 = new Target();
        target1.setType(TargetTypes.TARGET_ID.getType());
        target1.setValue(String.valueOf(userId));
        Target target2 = new Target();
        target2.setType(TargetTypes.TARGET_PHONE.getType());
        target2.setValue(String.valueOf(phoneNumber));
        List<Target> targets = new ArrayList<>();
        targets.add(target1);
        targets.add(target2);
        // A select batch sends both the user-ID target and the phone target, so a link stored
        // under either form counts as a match.
        TargetBatch targetBatch = TargetBatch.builder().batchTypes(BatchTypes.select).resourceIds(Lists.newArrayList(resourceId)).targets(targets).build();
        Response<List<Long>> response = targetFeignService.batchTarget(targetBatch);
        //未查到关联的授权目标则返回true
        if (CollectionUtils.isEmpty(response.getData())) {
            return true;
        }
        return false;
    }

    /**
     * 关注分享
     */
    public void subShareRequest(ShareRequest shareRequest) {

        // Subscribes one target to a share by adding it to every resource the share contains.
        Long shareId = shareRequest.getShareId();
        ShareEntity shareEntity = shareService.getById(shareId);
        // Fails with SHARE_NOT_FIND before any resource lookup when the share ID does not exist.
        ShareAssert.notNull(shareEntity, ShareErrorCode.SHARE_NOT_FIND);

        LambdaQueryWrapper<ShareResourceInfoEntity> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(ShareResourceInfoEntity::getShareId, shareId);
        List<ShareResourceInfoEntity> list = shareResourceInfoService.list(wrapper);
        ShareAssert.notNull(list, ShareErrorCode.SHARE_RESOURCE_NOT_FIND);

        Target target = new Target();
        target.setType(shareRequest.getTargetType().getType());
        target.setValue(shareRequest.getTargetValue());
        List<Target> targetList = Lists.newArrayList(target);

        List<Long> resourceIds = list.stream().map(ShareResourceInfoEntity::getResourceId).collect(Collectors.toList());

        // The add batch pairs every resource ID with the single target, so a share with three
        // resources gets three links for that target.
        TargetBatch targetBatch = TargetBatch.builder().resourceIds(resourceIds).targets(targetList).batchTypes(BatchTypes.add).build();

        targetFeignService.batchTarget(targetBatch);

    }

    /**
     * 我的关注列表
     */
    public IPage<ShareRequestVo> listPage(BaseForm baseForm) {
        // Needs an authenticated user, because getUser() is dereferenced directly.
        Long userId = SecurityUtils.getUser().getId();
        // Paging values come straight from the form, and the mapper query filters by the current
        // user's ID.
        Page<ShareRequestVo> requestPage = new Page<>(baseForm.getPageNum(), baseForm.getPageSize());
        return baseMapper.findByPage(requestPage, userId);
    }

    /**
     * 生成验证码
     *
     * @return
     */
    public Response sendCode(Map<String, String> params) {
        // Long.valueOf throws NumberFormatException when "shareId" or "documentId" is missing or
        // not numeric, so both are required even on the plain verification path.
        String phoneNumber = params.get("phone");
        Long shareId = Long.valueOf(params.get("shareId"));
        Long documentId = Long.valueOf(params.get("documentId")); // 申请访问文档id
        String type = params.get("type");
        String code = params.get("code");
        // With no "type", the phone must be exactly 11 characters, otherwise an error response is
        // returned before any SMS is sent.
        if (StringUtils.isEmpty(type)) {
            if (phoneNumber.length() != 11) {
                return ResponseBuilder.error("无效的参数信息").build();
            } else {
                type = "phone";
            }
        }
        log.info("阅读申请信息：type={}, phoneNumber={}", type, phoneNumber);
        // The six-digit code goes into the SMS parameters under "code" and is later cached for
        // comparison.
        String smsCode = RandomUtils.getNumber(6);
        Map<String, String> smsParams = new HashMap<>();
        smsParams.put("code", smsCode);
        SendForm sendForm = new SendForm();
        sendForm.setPhoneNumbers(Lists.newArrayList(phoneNumber));
        sendForm.setSendParams(smsParams);

        // 验证当前用户【代理人】是否在授权中
        Long userId = null;
        // The requester's user ID comes from the session when logged in. Otherwise it is looked up
        // by the social code "sms@" plus the phone, and it stays null when no user exists.
        LiankongUser liankongUser = SecurityUtils.getUser();
        if (liankongUser != null) {
            userId = liankongUser.getId();
        } else {
            Response<UserInfo> userResponse = userRestAPI.getUserInfoByUserSocialCode("sms@" + phoneNumber);
            if (userResponse.getCode() == ResponseBuilder.VALUE_OK) {
                UserInfo userInfo = userResponse.getData();
                if (userInfo != null && userInfo.getUser() != null) {
                    userId = userInfo.getUser().getId();
                }
            }
        }
        log.info("===用户ID===" + userId);
        // Picks the branch: an authorized requester gets a deputy reading code with a serial, and
        // anyone else gets a plain verification code for creating a request.
        boolean isAuthUser = authUserVervify(shareId, phoneNumber, userId);
        log.info("===" + phoneNumber + "是否在授权列表：【" + isAuthUser + "】");
        if (isAuthUser) {
            // The requested document must be one of the share's documents; Assert.isTrue throws
            // IllegalArgumentException otherwise.
            List<Long> docIds = shareResourceInfoService.list(Wrappers.<ShareResourceInfoEntity>lambdaQuery().eq(ShareResourceInfoEntity::getShareId, shareId))
                    .stream().map(ShareResourceInfoEntity::getDocumentId).collect(Collectors.toList());
            Assert.isTrue(shareService.check(docIds, documentId), "无效的文档");
            try {
                sendForm.setSendType(SMSTypeEnum.SHARE_REQUEST_DEPUTY);
                // The three-digit serial is returned to the caller and must be sent back to
                // readerCheck; for serial "042" the entries are keyed by phone_042,
                // phone_042_docId and phone_042_target.
                String number = RandomUtils.getNumber(3);
                smsParams.put("num", number);
                smsRestAPI.send(sendForm);
                log.info("用户手机号{}，已发送阅读码, 序号为：{}", phoneNumber, number);
                String sendType = SMSTypeEnum.SHARE_REQUEST_DEPUTY.getKey();
                smsCache.put(getKey(sendType, phoneNumber + "_" + number), smsCode);
                smsCache.put(getKey(sendType, phoneNumber + "_" + number + "_docId"), documentId);
                // The reader target is cached only when a user ID was resolved, so readerCheck may
                // find none.
                if (userId != null) {
                    smsCache.put(getKey(sendType, phoneNumber + "_" + number + "_target"), userId);
                }
                return ResponseBuilder.ok(number).build();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException("短信发送失败，请稍后再试！");
            }
        } else {
            try {
                sendForm.setSendType(SMSTypeEnum.SHARE_REQUEST);
                smsRestAPI.send(sendForm);
                log.info("用户手机号{}，已发送短信验证码", phoneNumber);
                String sendType = SMSTypeEnum.SHARE_REQUEST.getKey();
                // Keyed by phone alone, so a newer code for the same phone replaces the previous
                // one.
                smsCache.put(getKey(sendType, phoneNumber), smsCode);
                return ResponseBuilder.ok().build();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException("短信发送失败，请稍后再试！");
            }
        }
    }

    /**
     * 阅读授权判断
     *
     * @param shareId
     * @param phoneNumber
     * @param userId
     * @return
     */
    private boolean authUserVervify(Long shareId, String phoneNumber, Long userId) {
        // Decides whether the phone or user may read every resource of the share.
        ShareEntity shareEntity = shareService.getById(shareId);
        Assert.notNull(shareEntity, "无效的分享");
        // The share owner passes at once; a null userId never matches, because equals is called on
        // the owner ID.
        if (shareEntity.getOwnerId().equals(userId)) {
            return true;
        } else {
            // 分享内容
            List<Long> shareResourceIds = shareResourceInfoService.list(new LambdaQueryWrapper<ShareResourceInfoEntity>()
                    .eq(ShareResourceInfoEntity::getShareId, shareId)).stream().map(ShareResourceInfoEntity::getResourceId).collect(Collectors.toList());
            // A share without resource rows fails here with IllegalArgumentException rather than
            // returning false.
            Assert.notEmpty(shareResourceIds, "无效的分享或分享内容为空");
            //判断是否授权
            List<Target> targetList = new ArrayList<>();
            Target target1 = new Target();
            target1.setType(TargetTypes.TARGET_PHONE.getType());
            target1.setValue(phoneNumber);
            targetList.add(target1);
            // The phone target is always checked; the user-ID target is added only when a user is
            // known.
            if (userId != null) {
                Target target2 = new Target();
                target2.setType(TargetTypes.TARGET_ID.getType());
                target2.setValue(String.valueOf(userId));
                targetList.add(target2);
            }
            TargetBatch targetBatch = new TargetBatch();
            targetBatch.setBatchTypes(BatchTypes.check);
            targetBatch.setResourceIds(shareResourceIds);
            targetBatch.setTargets(targetList);
            Response<List<Resource>> response = authorizationFeignService.checkAuthorization(targetBatch);
            // A failed remote check throws with the remote message instead of being treated as not
            // authorized.
            Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK, response.getMessage());
            // Passes only if at least as many authorized resources come back as the share has;
            // with 3 resources and 2 returned, the result is false.
            if (response.getData().size() >= shareResourceIds.size()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 阅读授权二次验证
     *
     * @param params
     * @return 阅读地址
     */
    public String readerCheck(Map<String, String> params) {
        // Verifies a deputy reading code and returns a reader URL for the document cached with
        // that code.
        String phoneNumber = params.get("phone");
        String code = params.get("code");
        String number = params.get("number"); // 序列号
        String shareId = params.get("shareId");
        String sendType = SMSTypeEnum.SHARE_REQUEST_DEPUTY.getKey();
        // The code is found only with the same phone and serial used in sendCode; a missing entry
        // means the serial expired or never existed.
        String checkCode = smsCache.get(getKey(sendType, phoneNumber + "_" + number), String.class);
        Assert.notNull(checkCode, "阅读序列号已失效");
        Assert.isTrue(checkCode.equals(code), "阅读码不正确");
        // These entries are read without eviction, so the code stays usable until the cache
        // expires it. When sendCode cached no target, targetId is null and the form carries the
        // string "null".
        Long documentId = smsCache.get(getKey(sendType, phoneNumber + "_" + number + "_docId"), Long.class);
        Long targetId = smsCache.get(getKey(sendType, phoneNumber + "_" + number + "_target"), Long.class);
        log.info("代理授权验证：阅读者：{}，授权者：{}", targetId, phoneNumber);

        ReaderForm readerForm = new ReaderForm();
        readerForm.setUserId(String.valueOf(targetId)); // 阅读者用户ID
        readerForm.setFileId(String.valueOf(documentId)); // 文档ID
        readerForm.setExpires("15m"); // 15分钟
        Map<String, Object> readerCheck = readerRestAPI.readUrl(readerForm);
        // The reader service replies with a map; "code" must be 0, otherwise its "msg" becomes the
        // exception message. On success "url" is returned.
        Assert.isTrue((int) readerCheck.get("code") == 0, (String) readerCheck.get("msg"));
        return (String) readerCheck.get("url");
    }

    /**
     * Records a phone-target request for a share, either without a code when the phone belongs to
     * the caller or after checking a cached SMS code.
     */
    public Response createShareRequest(Map<String, String> params) {
        String phoneNumber = params.get("phone");
        String code = params.get("code");
        Long shareId = Long.valueOf(params.get("shareId"));
        String mpPhone = params.get("mpPhone"); // 小程序自动登录用户手机号
        // The no-code path dereferences the user, so it needs an authenticated session.
        LiankongUser user = SecurityUtils.getUser();
        if (StringUtils.isEmpty(code)) {
            // Skipping the code is allowed only when the phone equals the logged-in user's phone
            // or the supplied mini-program phone.
            if (user.getPhoneNumber().equals(phoneNumber) || (!StringUtils.isEmpty(mpPhone) && mpPhone.equals(phoneNumber))) {
                saveShareRequest(shareId, TargetTypes.TARGET_PHONE.getType(), phoneNumber);
            } else {
                return ResponseBuilder.error("非当前登录用户操作，请输入短信验证码").build();
            }
        } else {
            //手机验证码
            String sendType = SMSTypeEnum.SHARE_REQUEST.getKey();
            // Reads the code cached by sendCode's plain branch under the SHARE_REQUEST key for
            // this phone.
            String sendCode = smsCache.get(getKey(sendType, phoneNumber), String.class);
            if (sendCode == null) {
                return ResponseBuilder.error("短信验证码已失效，请重新获取").build();
            }
            if (!code.equals(sendCode)) {
                return ResponseBuilder.error("验证码不正确").build();
            } else {
                saveShareRequest(shareId, TargetTypes.TARGET_PHONE.type, phoneNumber);
            }
            // Eviction happens only after a successful save, so wrong attempts leave the code
            // valid for another try.
            smsCache.evict(getKey(sendType, phoneNumber));
        }
        return ResponseBuilder.ok().build();
    }

    /**
     * 创建分享申请
     *
     * @param shareId
     * @param targetType
     * @param targetValue
     */
    private void saveShareRequest(Long shareId, String targetType, String targetValue) {
        // Inserts a request with type 0 and state 0; buildRequestAuth uses type 1 for document
        // applications, which lets the two kinds be told apart.
        Assert.notNull(shareId, "未指定分享编号");
        Assert.notNull(targetType, "未设定分享的目标对象类型");
        Assert.notNull(targetValue, "未设定分享的目标对象值");
        // Checks that the share exists before inserting, so requests never point at a missing
        // share.
        ShareEntity shareEntity = shareService.getOne(new LambdaQueryWrapper<ShareEntity>().eq(ShareEntity::getId, shareId));
        Assert.notNull(shareEntity, "未找到分享信息");
        ShareRequestEntity shareRequest = new ShareRequestEntity().
                setShareId(shareId).
                setTargetType(targetType).
                setTargetValue(targetValue).
                setDisposeDate(LocalDateTime.now()).
                setType(0).
                setState(0);
        baseMapper.insert(shareRequest);
    }

    /**
     * 发送消息
     *
     * @param ownerId 拥有者
     */
    @Async
    void sendMsg(LiankongUser user, Long ownerId) {
        // Sends the share owner a site message that the user submitted a reading application.
        log.info("发送站内信申请:from=[{}],to=[{}]", user.getId(), ownerId);
        String title = String.format("%s:提交阅读申请", user.getUsername());
        SiteMessageModel build = SiteMessageModel.builder()
                .type(MessageType.SITE_MSG_U)
                .title(title)
                .senderId(user.getId())
                .receiveId(Lists.newArrayList(ownerId))
                .content("提交阅读，请及时处理")
                .senderName(user.getUsername())
                .build();
        feignSendClient.sendMsg(build);
    }

    /**
     * 发送审核结果消息
     *
     * @param user 审核人
     */
    @Async
    void sendMsg(LiankongUser user, int state, ShareRequestEntity request) {
        log.info("发送站内信审核:from=[{}]", user.getId());
        // The receiver is resolved from the request target: a phone target is looked up through
        // the social code "sms@" plus the phone, and an ID target through the user list.
        String type = request.getTargetType();
        String targetValue = request.getTargetValue();
        List<Long> targetIds = new ArrayList<>();
        if (ObjectUtils.nullSafeEquals(type, TargetTypes.TARGET_PHONE.getType())) {
            Response<UserInfo> userResponse = userRestAPI.getUserInfoByUserSocialCode("sms@" + targetValue);
            Assert.isTrue(userResponse.getCode() == ResponseBuilder.VALUE_OK, userResponse.getMessage());
            UserInfo data = userResponse.getData();
            // When no user matches, targetIds stays empty and the message is built with no
            // receivers.
            if (!ObjectUtils.isEmpty(data)){
                targetIds.add(data.getUser().getId());
            }
        }
        if (ObjectUtils.nullSafeEquals(type, TargetTypes.TARGET_ID.getType())){
            Response<List<UserModel>> userResponse = userRestAPI.getUserList(Lists.newArrayList(Long.valueOf(targetValue)));
            Assert.isTrue(userResponse.getCode() == ResponseBuilder.VALUE_OK, userResponse.getMessage());
            List<UserModel> data = userResponse.getData();
            if (!ObjectUtils.isEmpty(data)){
                targetIds.add(data.get(0).getId());
            }
        }

        SiteMessageModel build = SiteMessageModel.builder()
                .type(MessageType.SITE_MSG_U)
                .title("阅读申请审核完成")
                .senderId(user.getId())
                .receiveId(targetIds)
                .senderName(user.getUsername())
                .build();
        // Content is set only for the passed and refused states; any other state is sent without
        // content.
        if (state == ShareCode.SHARE_REQUEST_PASSED.getCode()) {
            build.setContent("阅读申请审核完成，申请通过");
        } else if (state == ShareCode.SHARE_REQUEST_REFUSED.getCode()) {
            build.setContent("阅读申请审核完成，申请未通过");
        }
        feignSendClient.sendMsg(build);
    }


    /**
     * 授权申请审核
     */

    public void shareRequestAudit(Long requestId, int state) {
        // Only the owner of the share may audit, and only a request still in the unaudited state;
        // both checks throw ShareException.
        LiankongUser user = SecurityUtils.getUser();
        Long userId = user.getId();
        ShareRequestEntity req = baseMapper.selectById(requestId);
        if (req == null) {
            throw new ShareException(ShareCode.not_find.getCode(), "未找到指定的请求信息");
        }
        if (req.getState() != ShareCode.SHARE_REQUEST_UNAUDIT.getCode()) {
            throw new ShareException(ShareCode.not_find.getCode(), "当前申请已审核");
        }
        ShareEntity shareEntity = shareService.getOne(new LambdaQueryWrapper<ShareEntity>()
                .eq(ShareEntity::getId, req.getShareId()));
        if (!shareEntity.getOwnerId().equals(userId)) {
            throw new ShareException(ShareCode.not_access.getCode(), "无审核权限");
        }
        // On approval, the request's target is updated on every resource of the share, and the
        // share becomes visible if it was hidden.
        if (state == ShareCode.SHARE_REQUEST_PASSED.getCode()) {
            LambdaQueryWrapper<ShareResourceInfoEntity> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(ShareResourceInfoEntity::getShareId, req.getShareId());
            List<Long> resourceIds = shareResourceInfoService.list(queryWrapper).stream().map(ShareResourceInfoEntity::getResourceId).collect(Collectors.toList());

            Target target = new Target();
            target.setType(req.getTargetType());
            target.setValue(req.getTargetValue());
            ArrayList<Target> targets = Lists.newArrayList(target);

            TargetBatch targetBatch = TargetBatch.builder().resourceIds(resourceIds).targets(targets).batchTypes(BatchTypes.update).build();
            //请求更新授权
            targetFeignService.batchTarget(targetBatch);
            // 打开可见性
            if (!shareEntity.getVisible()) {
                shareEntity.setVisible(true);
                shareService.updateById(shareEntity);
            }
        }
        // The new state is stored after any grant, then the requester gets a site message.
        req.setState(state);
        baseMapper.updateById(req);
        sendMsg(user, state, req);

        //发送审核结果短信
        Map<String, String> smsParams = new HashMap<>();
        // Any state other than passed is worded as a refusal in the SMS.
        smsParams.put("result", state == ShareCode.SHARE_REQUEST_PASSED.getCode() ? "已通过!" : "很遗憾，申请未通过!");
        SendForm sendForm = new SendForm();
        String phoneNumber = req.getTargetValue();
        // For an ID target the phone is looked up through the user list, taking the first user's
        // phone number.
        if (ObjectUtils.nullSafeEquals(req.getTargetType(), TargetTypes.TARGET_ID.getType())) {
            phoneNumber = userRestAPI.getUserList(Lists.newArrayList(Long.valueOf(phoneNumber))).getData().get(0).getPhoneNumber();
        }
        sendForm.setPhoneNumbers(Lists.newArrayList(phoneNumber));
        sendForm.setSendParams(smsParams);
        sendForm.setSendType(SMSTypeEnum.SHARE_RQUEST_END);
        smsRestAPI.send(sendForm);
        log.info("请求授权完成...");
    }


    /**
     * Grants access from a scanned ticket; the ticket must still be in the cache, or
     * REQUEST_QUICK_EXPIRE is raised.
     */
    public void quickShareRequest(ShareRequestQuick shareRequestQuick) {
        ShareTicket shareTicket = ticketCache.get(shareRequestQuick.getCodeTicket(), ShareTicket.class);
        log.info("扫码授权:参数:{},缓存参数:{}", shareRequestQuick, shareTicket);
        ShareAssert.notNull(shareTicket, ShareErrorCode.REQUEST_QUICK_EXPIRE);
        //类型
        String value = shareRequestQuick.getAuditType().value;
        // When the ticket's forever flag is 0, only the short audit type is accepted, so permanent
        // grants are refused.
        int forever = shareTicket.getForever();
        //预授权
        if (forever == 0) {
            Assert.isTrue(ObjectUtils.nullSafeEquals(value, AuditTypes.audit_short.getValue()), "不能永久授权");
        }

        Long shareId = shareRequestQuick.getShareId();

        //验证分享
        ShareEntity shareEntity = shareService.getById(shareId);
        ShareAssert.notNull(shareEntity, ShareErrorCode.SHARE_RESOURCE_NOT_FIND);

        //验证权限
        LiankongUser user = SecurityUtils.getUser();
        Long ownerId = shareEntity.getOwnerId();

        //拼接提示码
        String shareQRCode = UUIDUtils.getValue(true);

        // The policy value is preferred as the grantee; an empty value falls back to the ticket's
        // target value.
        Long targetId = shareTicket.getPolicyValue();
        Long targetValue = shareTicket.getTargetValue();

        if (ObjectUtils.isEmpty(targetId)) {
            targetId = targetValue;
        }
        // The owner grants directly. Anyone else must already hold a phone target on every
        // resource of the share before granting.
        if (Objects.equals(ownerId, user.getId())) {
            creatAuth(shareQRCode, shareRequestQuick, targetId);
        } else {
            LambdaQueryWrapper<ShareResourceInfoEntity> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(ShareResourceInfoEntity::getShareId, shareId);
            List<ShareResourceInfoEntity> list = shareResourceInfoService.list(queryWrapper);
            Target target = new Target();
            target.setType(TargetTypes.TARGET_PHONE.getType());
            target.setValue(user.getPhoneNumber());
            // The first resource without a match throws SHARE_TARGET_NOT_ACCESS and stops the loop
            // before creatAuth runs.
            list.stream().forEach(shareResourceInfoEntity -> {
                Response<Target> response = targetFeignService.getTargetByResourceId(shareResourceInfoEntity.getResourceId(), target);
                ShareAssert.isTrue(response.getCode() == ShareErrorCode.RPC_SUCCESS.getCode(), ShareErrorCode.SHARE_TARGET_NOT_ACCESS);
                ShareAssert.notNull(response.getData(), ShareErrorCode.SHARE_TARGET_NOT_ACCESS);
            });
            creatAuth(shareQRCode, shareRequestQuick, targetId);
        }
        //通过socket推送授权码
        pushBySocket(shareQRCode, targetValue);
    }

    @Async
    public void pushBySocket(String key, Long targetId) {
        // Sends the grant code, wrapped in an ok Response, to the given user's auth_code
        // destination.
        log.info("推送通知扫码授权:target={{}],ticket=[{}],address=[{}]", targetId, key, "auth_code");

        Response build = ResponseBuilder.ok(key).build();
        // The user name for the destination is the target ID as a string, so a client must be
        // registered under that ID to receive it.
        messagingTemplate.convertAndSendToUser(targetId + "", ShareCodeTypes.auth_code.getValue(), build);
    }

    private void creatAuth(String key, ShareRequestQuick shareRequestQuick, Long targetId) {
        // Only audit_forever adds a lasting user-ID target to the share's resources; a short grant
        // lives only in the cached ShareQuickBefore.
        AuditTypes auditType = shareRequestQuick.getAuditType();
        //绑定授权
        LambdaQueryWrapper<ShareResourceInfoEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ShareResourceInfoEntity::getShareId, shareRequestQuick.getShareId());
        List<ShareResourceInfoEntity> list = shareResourceInfoService.list(queryWrapper);
        List<Long> docIds = list.stream().map(ShareResourceInfoEntity::getDocumentId).collect(Collectors.toList());

        //永久授权时添加授权目标
        if (Objects.equals(AuditTypes.audit_forever.getValue(), auditType.getValue())) {
            Target target = new Target();
            target.setType(TargetTypes.TARGET_ID.getType());
            target.setValue(targetId + "");

            List<Long> resourceIds = list.stream().map(ShareResourceInfoEntity::getResourceId).collect(Collectors.toList());
            ArrayList<Target> targets = Lists.newArrayList(target);

            TargetBatch build = TargetBatch.builder().resourceIds(resourceIds).targets(targets).batchTypes(BatchTypes.add).build();
            targetFeignService.batchTarget(build);
        }
        //准备缓存
        ShareQuickBefore shareQuickBefore = ShareQuickBefore.builder()
                .docIds(docIds)
                .users(Sets.newHashSet(targetId))
                .codeTypes(ShareCodeTypes.auth_code)
                .build();
        // The cache entry is keyed by ShareService.buildQuickKey of the pushed code, so a holder
        // of that code can find the documents and the single allowed user.
        ticketCache.put(ShareService.buildQuickKey(key), shareQuickBefore);
    }

    /**
     * 申请权限
     */
    @Transactional
    public void documentApply(RequestAuth requestAuth) {
        // Creates a hidden share for the requested documents and files an application to the
        // owner, undoing the remote authorization if a later step fails.
        LiankongUser user = SecurityUtils.getUser();
        Long userId = user.getId();
        //准备permission
        List<Permission> permissions = new ArrayList<>();
        Permission permission = new Permission();
        permission.setName("readPageType");
        permission.setValue("0");
        permissions.add(permission);
        //绑定策略
        Authorization authorization = buildAuthorization(requestAuth.getDocIds(), null, permissions);
        //请求远程策略服务，供生成分享使用
        Response<List<Resource>> policyResponse = authorizationFeignService.createAuthorization(authorization);
        Assert.isTrue(policyResponse.getCode() == ResponseBuilder.VALUE_OK, policyResponse.getMessage());
        List<Resource> policyResource = policyResponse.getData();
        try {
            //构建分享信息，查询当前文档名称，设置为分享名称
            Long docId = requestAuth.getDocIds().get(0);
            Response<DocumentInfo> documentInfoResponse = documentRestAPI.documentInfo(docId);
            Assert.isTrue(documentInfoResponse.getCode() == ResponseBuilder.VALUE_OK, documentInfoResponse.getMessage());
            DocumentInfo data = documentInfoResponse.getData();
            ShareEntity shareEntity = buildShare(requestAuth, data.getName());
            shareService.save(shareEntity);
            //构建分享资源
            List<ShareResourceInfoEntity> shareResourceInfoEntityList = buildShareResource(shareEntity.getId(), policyResource);
            shareResourceInfoService.saveBatch(shareResourceInfoEntityList);
            //构建申请信息
            ShareRequestEntity shareRequestEntity = buildRequestAuth(shareEntity.getId(), TargetTypes.TARGET_ID.getType(), String.valueOf(userId));
            baseMapper.insert(shareRequestEntity);
            //给文档所有人发起授权申请
            sendMsg(user, requestAuth.getOwnerId());
        } catch (Exception e) {
            e.printStackTrace();
            authorizationFeignService.deleteAuthorization(authorization);
            throw e;
        }
    }

    //构建分享对象
    private static ShareEntity buildShare(RequestAuth requestAuth, String shareName) {
        // The share starts hidden and at the root (parent 0, depth 0), with a random short URL;
        // approval in shareRequestAudit makes it visible.
        return new ShareEntity()
                .setOwnerId(requestAuth.getOwnerId())
                .setOwnerName(requestAuth.getOwnerName())
                .setUrlShort(UUIDUtils.getValue(true))
                .setCreateDate(LocalDateTime.now())
                .setDescription(requestAuth.getDescription())
                .setParentId(0L)
                .setCount(0)
                .setState(0)
                .setDepth(0)
                .setName(shareName)
                .setVisible(false);
    }

    //构建分享资源
    private static List<ShareResourceInfoEntity> buildShareResource(Long shareId, List<Resource> resources) {
        // Each resource's value is parsed back to a document ID, which matches the string
        // buildAuthorization set; a non-numeric value would throw NumberFormatException.
        return resources.stream().map(resource -> {
            return ShareResourceInfoEntity
                    .builder()
                    .downloadCount(0)
                    .readCount(0)
                    .state(0)
                    .shareId(shareId)
                    .documentId(Long.valueOf(resource.getValue()))
                    .resourceId(resource.getId())
                    .build();
        }).collect(Collectors.toList());
    }

    //构建申请信息
    private static ShareRequestEntity buildRequestAuth(Long shareId, String targetType, String targetValue) {
        // Builds a type 1 request, marking it as a document application.
        Assert.notNull(shareId, "未指定分享编号");
        Assert.notNull(targetType, "未设定分享的目标对象类型");
        Assert.notNull(targetValue, "未设定分享的目标对象值");
        return new ShareRequestEntity().
                setShareId(shareId).
                setTargetType(targetType).
                setTargetValue(targetValue).
                setDisposeDate(LocalDateTime.now()).
                setType(1).
                setState(0);
    }

    /**
     * 构建一个请求
     */
    private Authorization buildAuthorization(List<Long> docIds, List<Target> targets, List<Permission> permissions) {
        // Each document ID becomes an AUTH resource of type "File.ID". Null or empty inputs leave
        // the matching field unset instead of setting an empty list.
        Authorization authorization = new Authorization();

        if (!CollectionUtils.isEmpty(docIds)) {
            List<Resource> resourceList = docIds.stream().map(id -> {
                Resource resource = new Resource();
                resource.setType("File.ID");
                resource.setName("id");
                resource.setValue(String.valueOf(id));
                resource.setAccessTypes(ResourceAccessTypes.AUTH);
                return resource;
            }).collect(Collectors.toList());
            authorization.setResources(resourceList);
        }

        if (!CollectionUtils.isEmpty(targets)) {
            authorization.setTargets(targets);
        }

        if (!CollectionUtils.isEmpty(permissions)) {
            authorization.setPermissions(permissions);
        }
        return authorization;
    }

    /**
     * 当前用户的申请列表
     *
     * @return
     */
    public IPage<ShareRequestEntity> applyList(BaseForm baseForm) {
        // Lists only requests whose target is the current user's ID, newest ID first; phone-target
        // requests are not included.
        IPage<ShareRequestEntity> page = new Page<>(baseForm.getPageNum(), baseForm.getPageSize());
        Long userId = SecurityUtils.getUser().getId();
        LambdaQueryWrapper<ShareRequestEntity> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(ShareRequestEntity::getTargetType, TargetTypes.TARGET_ID.getType());
        wrapper.eq(ShareRequestEntity::getTargetValue, String.valueOf(userId))
                .orderByDesc(ShareRequestEntity::getId);
        return baseMapper.selectPage(page, wrapper);
    }
}
