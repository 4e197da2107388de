/*
 * REST endpoints that send messages through SMSService and issue and check numeric verification
 * codes. sendCode makes a code and adds it to the form's parameter map under the given name. It
 * stores the code in the smsCode cache keyed by the first phone number and sends only to that
 * number. validCode reads that cache entry by number and removes it once a matching code is given,
 * so each code validates at most once.
 */
package cn.synorix.liankong.sms.controller;

import cn.synorix.liankong.utils.RandomUtils;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;
import cn.synorix.sms.api.SMSBaseAPI;
import cn.synorix.sms.api.SMSRestAPI;
import cn.synorix.sms.form.SendForm;
import cn.synorix.sms.service.SMSService;
import cn.synorix.sms.types.SMSTypeEnum;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.Cache;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SMSController implements SMSBaseAPI , SMSRestAPI {
    private static final Logger log = LoggerFactory.getLogger(SMSController.class);

    @Autowired
    private SMSService smsService;

    /**
     * 信息缓存块
     */
    @Autowired
    @Qualifier("smsCode")
    private Cache smsCache;

    /**
     * Sends to every number in the list with the caller's type and parameters unchanged; a null or
     * empty list returns an error before any send.
     */
    public Response send(@RequestBody SendForm sendForm) {
        if (ObjectUtils.isEmpty(sendForm.getPhoneNumbers())) {
            return ResponseBuilder.error("无效的参数信息").build();
        }
        //发送信息
        String sendRet = smsService.sendTo(sendForm.getPhoneNumbers(), sendForm.getSendType(), sendForm.getSendParams());
        return ResponseBuilder.ok(sendRet).build();
    }

    /**
     * 发送验证码
     * 使用默认名称标识为code , 验证码长度为 6
     *
     * @param sendForm 发送表单，必须包括且只有一个手机号码
     * @return
     */
    public Response sendCode(SendForm sendForm) {
        // Delegates with the same defaults the request parameters declare, name "code" and length
        // 6.
        return sendCode(sendForm , "code" , 6);
    }

    /**
     * Any caller send type is overwritten with SMS_CODE. Lengths below 4 are raised: len=2 yields
     * a 4-digit code, while len=8 stays 8.
     */
    public Response sendCode(@RequestBody SendForm sendForm,
                             @RequestParam(value = "name", defaultValue = "code") String name,
                             @RequestParam(value = "len", defaultValue = "6") int length
    ) {
        if (ObjectUtils.isEmpty(sendForm.getPhoneNumbers())) {
            return ResponseBuilder.error("无效的参数信息").build();
        }
        //设置短信类型为验证码
        sendForm.setSendType(SMSTypeEnum.SMS_CODE);
        //生成随机数，不少于4位
        String code = RandomUtils.getNumber(Math.max(length, 4));
        log.debug("生成验证码，发送给： {}", sendForm.getPhoneNumbers());
        //获取参数表
        Map<String, String> sendParams = sendForm.getSendParams();
        //如果没有参数表生成一个
        if (ObjectUtils.isEmpty(sendParams)) {
            // A null or empty map is replaced by a new one; a non-empty map is changed in place,
            // so the caller's other parameters travel with the code.
            sendParams = new HashMap<>(1);
            sendForm.setSendParams(sendParams);
        }
        // The code replaces any caller value under the same key. The cache put that follows keys
        // on the first number only, so a later request for that number replaces the earlier code,
        // and further numbers in the list get no message.
        sendParams.put(name, code);
        //写入缓存
        smsCache.put(sendForm.getPhoneNumbers().get(0), code);
        //只发送给写入缓存的号码
        String sendRet = smsService.sendTo(sendForm.getPhoneNumbers().get(0), sendForm.getSendType(), sendForm.getSendParams());
        return ResponseBuilder.ok(sendRet).build();
    }

    public Response<Boolean> validCode(@RequestParam("number") String phoneNumber,
                                       @RequestParam("code") String code
    ) {
        if (ObjectUtils.isEmpty(phoneNumber) || ObjectUtils.isEmpty(code)) {
            return ResponseBuilder.error("无效的参数信息").build();
        }
        // A miss (never sent, expired or already used) gives null, which the next check answers
        // with false.
        String readCacheValue = smsCache.get(phoneNumber, String.class);
        if (ObjectUtils.isEmpty(readCacheValue)) {
            return ResponseBuilder.ok(false).build();
        } else {
            //匹配上后移除缓存
            if (code.equals(readCacheValue)) {
                // Eviction happens only on a match, so wrong attempts leave the code usable until
                // it expires.
                smsCache.evict(phoneNumber);
            }
            // Matching is exact String.equals, so case and surrounding spaces count.
            return ResponseBuilder.ok(code.equals(readCacheValue)).build();
        }
    }
}
