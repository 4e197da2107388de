/*
 * Carries the request body for sending an SMS, holding target numbers, message type and template
 * parameters. Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package cn.synorix.sms.form;

import cn.synorix.sms.types.SMSTypeEnum;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class SendForm implements Serializable{

    private static final long serialVersionUID = -5559242986332166667L;

    private List<String> phoneNumbers;

    private SMSTypeEnum sendType;

    private Map<String, String> sendParams;
}
