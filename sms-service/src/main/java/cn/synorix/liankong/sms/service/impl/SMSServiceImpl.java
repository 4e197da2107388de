/*
 * Implements SMSService by forwarding each message to the Client bean qualified "aliyunSMS",
 * passing the type's key and the parameter map. The list overload calls the single-number overload
 * once per number with one shared map. Both overloads return the fixed string "OK", not anything
 * from the client.
 */
package cn.synorix.liankong.sms.service.impl;

import cn.synorix.sms.core.Client;
import cn.synorix.sms.service.SMSService;
import cn.synorix.sms.types.SMSTypeEnum;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class SMSServiceImpl implements SMSService {

    @Autowired
    @Qualifier(value = "aliyunSMS")
    Client aliyunClient;

    public String sendTo(String phoneNumber, SMSTypeEnum sendType , Map<String ,String> params) {
        // A null number fails here with IllegalArgumentException before the client is called; "OK"
        // means only that client.send returned without throwing.
        Assert.notNull(phoneNumber,"接收号码不能为空");
        //调用阿里云接口
        aliyunClient.send(phoneNumber , sendType.getKey() , params);
        return "OK";
    }

    /**
     * 发送短信
     *
     * @param phoneNumbers 接收号码， 支持多人发送
     * @param sendType     发送信息类型
     * @param params       发送信息参数
     * @return
     */
    @Override
    public String sendTo(List<String> phoneNumbers, SMSTypeEnum sendType, Map<String, String> params) {
        Assert.notNull(phoneNumbers,"接收号码不能为空");
        //调用发送短信接口
        phoneNumbers.stream().forEach(phoneNumber -> sendTo(phoneNumber , sendType ,params));
        return "OK";
    }
}
