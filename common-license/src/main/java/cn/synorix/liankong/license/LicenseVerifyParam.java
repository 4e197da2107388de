package cn.synorix.liankong.license;

import lombok.Data;

/**
 * What install needs to check a licence file: its subject, the public key alias and the store
 * password, and the paths of the licence file and the public keystore.
 */
@Data
public class LicenseVerifyParam {
    private String subject;
    private String publicAlias;
    private String storePass;
    private String licensePath;
    private String publicKeysStorePath;
}
