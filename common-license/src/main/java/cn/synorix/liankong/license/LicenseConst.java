/*
 * Fixed string settings for license checking: the license subject, the public certificate alias,
 * the keystore password and the license and keystore file names.
 */
package cn.synorix.liankong.license;

public class LicenseConst {
    /**
     * Subject name that identifies this license.
     */
    public static final  String SUBJECT = "license_liankong";
    /**
     * 证书别名
     */
    public static final  String PUBLIC_ALIAS = "publicCert";
    /**
     * 访问秘钥库的密码
     */
    public static final  String STORE_PASS = "<STORE_PASSWORD>";

    /**
     * 许可证路径
     */
    public static final  String LICENSE_PATH = "lk_license.lic";

    /**
     * 密钥库文件路径
     */
    public static final  String PUBLIC_KEYS_STORE_PATH = "publicCerts.keystore";
}
