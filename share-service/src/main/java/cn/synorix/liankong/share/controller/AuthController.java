/*
 * Creates share tickets over a POST endpoint. apply stamps the posted ShareTicket with a fresh key
 * and with fields that depend on whether a user is logged in, then stores it in the injected
 * ticket cache under that key. The ticket's code type decides the response: the whole ticket, the
 * key alone, or an empty success. The cache is the only state the class holds.
 */
package cn.synorix.liankong.share.controller;

import cn.synorix.liankong.common.log.annotation.SysLog;
import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.share.constant.ShareConstant;
import cn.synorix.liankong.share.model.ShareTicket;
import cn.synorix.liankong.share.types.ShareCodeTypes;
import cn.synorix.liankong.utils.UUIDUtils;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.Cache;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "二维码管理", tags = "二维码管理")
@RestController
@RequestMapping("/share")
public class AuthController {

    private static final Logger log = LoggerFactory.getLogger(AuthController.class);

    /**
     * This is the bean qualified as share_ticket; how long entries live is set by that cache's
     * configuration, not by this class.
     */
    @Autowired
    @Qualifier(ShareConstant.CACHE_NAME_TICKET)
    private Cache ticketCache;

    @ApiOperation(value = "创建二维码", notes = "创建二维码,并缓存起来,返回给调用方。适用扫码授权", response = Response.class)
    @SysLog("打开二维码授权")
    @RequestMapping(value = "/auth/apply", method = RequestMethod.POST)
    @Inner
    public Response<Object> apply(@Validated @RequestBody ShareTicket shareTicket) {
        LiankongUser user = SecurityUtils.getUser();
        // The key becomes both the ticket's codeTicket and its cache key, so a stored ticket
        // carries its own lookup key.
        String key = UUIDUtils.getValue(true);
        // A null getCodeTypes() throws here, before anything is cached; the value chooses the
        // response below.
        String value = shareTicket.getCodeTypes().getValue();
        Long targetValue = shareTicket.getTargetValue();
        // ObjectUtils.isEmpty is true for a null user, so this branch handles callers with no
        // login.
        if (ObjectUtils.isEmpty(user)) {
            //没有登录
            Assert.notNull(targetValue, "目标信息不能空");
            shareTicket.setCodeTicket(key).setForever(0).setTargetValue(targetValue);
        } else {
            //用户已登录
            shareTicket.setCodeTicket(key).setForever(1).setTargetValue(targetValue).setPolicyValue(user.getId());
        }
        //放入到缓存中
        this.ticketCache.put(key, shareTicket);
        //如果是只返回ticket
        if (ObjectUtils.nullSafeEquals(value, ShareCodeTypes.auth_code.value)) {
            // auth_code returns the whole ticket, key included; nullSafeEquals tolerates a null
            // value.
            return ResponseBuilder.ok(shareTicket).build();
        } else if (ObjectUtils.nullSafeEquals(value, ShareCodeTypes.share_code_after.value)) {
            // share_code_after returns only the key string, which the caller must keep to find the
            // ticket.
            return ResponseBuilder.ok(key).build();
        }
        // Any other code type reaches this line and gets an empty success body, though the ticket
        // is already cached.
        log.info("二维码后置分享和授权生成:{}", shareTicket);
        return ResponseBuilder.ok().build();
    }

}
