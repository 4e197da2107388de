/*
 * Defines sending an SMS of a given type with named parameters, either to one phone number or to a
 * list, each returning a String.
 */
package cn.synorix.sms.service;

import cn.synorix.sms.types.SMSTypeEnum;

import java.util.List;
import java.util.Map;

public interface SMSService {

    String sendTo(String phoneNumber,
                  SMSTypeEnum sendType,
                  Map<String, String> sendParams);

    String sendTo(List<String> phoneNumbers,
                  SMSTypeEnum sendType,
                  Map<String, String> sendParams);
}
