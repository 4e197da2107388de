/*
 * Declares a Feign client for the service registered as liankong-service-sms, so callers invoke
 * these methods and Feign turns each into an HTTP POST under the /sms prefix. SendForm travels as
 * the JSON body, while the remaining arguments become query parameters.
 */
package cn.synorix.sms.api;

import cn.synorix.liankong.web.annotation.Ignore;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.sms.form.SendForm;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient("liankong-service-sms")
@RequestMapping(value = "/sms")
public interface SMSRestAPI {

    @RequestMapping(value = "/send", method = RequestMethod.POST)
    Response send(@RequestBody SendForm sendForm);

    /**
     * This overload targets the same /send/code path as the next one but sends only the body.
     */
    @Ignore
    @RequestMapping(value = "/send/code", method = RequestMethod.POST)
    Response sendCode(@RequestBody SendForm sendForm);

    /**
     * If the caller leaves them out, the server falls back to name "code" and len 6.
     */
    @RequestMapping(value = "/send/code", method = RequestMethod.POST)
    Response sendCode(
            @RequestBody SendForm sendForm,
            @RequestParam(value = "name", defaultValue = "code") String name,
            @RequestParam(value = "len", defaultValue = "6") int len);

    /**
     * Both number and code are required request parameters, and the Boolean sits inside the
     * generic Response.
     */
    @RequestMapping(value = "/valid", method = RequestMethod.POST)
    Response<Boolean> validCode(
            @RequestParam(value = "number") String number,
            @RequestParam(value = "code") String code);
}
