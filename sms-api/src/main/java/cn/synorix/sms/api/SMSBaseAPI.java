/*
 * Declares an empty interface with no methods, constants or supertypes.
 */
package cn.synorix.sms.api;

public interface SMSBaseAPI {



}
