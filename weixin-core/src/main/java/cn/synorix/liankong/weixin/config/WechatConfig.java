/*
 * Fixed constants for a WeChat Pay unified-order call: the account identifiers, signing key and
 * notify address, MD5 as the signature type, JSAPI as the trade type, and the unified-order
 * endpoint.
 */
package cn.synorix.liankong.weixin.config;

/**
 * 微信配置信息
 */
public class WechatConfig {

    public static final String appid = "";          //appid
    public static final String mch_id = "";              //商户号
    public static final String key = "";  //商户号密钥
    public static final String notify_url = "";//接收的通知地址
    public static final String SIGNTYPE = "MD5";//签名算法
    public static final String TRADETYPE= "JSAPI";//支付方式，公众号:JSAPI,扫码:NATIVE,app:APP
    public static final String pay_url="https://api.mch.weixin.qq.com/pay/unifiedorder";//统一下单接口
}
