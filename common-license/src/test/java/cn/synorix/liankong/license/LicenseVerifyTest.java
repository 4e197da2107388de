/*
 * Checks that install returns null instead of throwing when the licence and keystore paths point
 * to files under target that this test does not create. The shared LicenseConst values fill in the
 * other settings.
 */
package cn.synorix.liankong.license;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LicenseVerifyTest {

    @Test
    void aMissingLicenceIsRefusedWithoutStoppingTheCaller() {
        LicenseVerifyParam param = new LicenseVerifyParam();
        param.setSubject(LicenseConst.SUBJECT);
        param.setPublicAlias(LicenseConst.PUBLIC_ALIAS);
        param.setStorePass(LicenseConst.STORE_PASS);
        param.setLicensePath("target/" + LicenseConst.LICENSE_PATH);
        param.setPublicKeysStorePath("target/" + LicenseConst.PUBLIC_KEYS_STORE_PATH);

        assertNull(new LicenseVerify().install(param));
    }
}
