/*
 * Checks and installs a licence file with TrueLicense's LicenseManager. initLicenseParam builds
 * the manager's parameters from the given paths, alias and store password. install passes the file
 * to the manager and logs the validity window of the returned content. Any exception, including
 * one for a missing file, is caught and logged with the licence path, so callers have to test the
 * result for null. install is synchronized, so concurrent calls on one instance run one at a time.
 */
package cn.synorix.liankong.license;

import de.schlichtherle.license.AbstractKeyStoreParam;
import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs the licence file after checking its signature against the public keystore and its
 * validity dates. A failed check is logged and install returns null.
 */
public class LicenseVerify {
    private static final Logger logger = LoggerFactory.getLogger(LicenseVerify.class);

    public synchronized LicenseContent install(LicenseVerifyParam param) {
        try {
            // A new manager is built on each call from the current parameters, so changed paths
            // take effect on the next install.
            LicenseManager licenseManager = new LicenseManager(initLicenseParam(param));
            // Throws when the file is missing or fails its signature or date checks; each of these
            // ends in the catch below.
            LicenseContent result = licenseManager.install(new File(param.getLicensePath()));
            // A fresh SimpleDateFormat on each call, because that class is not safe to share
            // between threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            logger.info("证书安装成功，证书有效期：{} - {}", format.format(result.getNotBefore()), format.format(result.getNotAfter()));
            return result;
        } catch (Exception e) {
            // The exception is passed as the last argument, so SLF4J logs its stack trace while
            // the placeholder takes the path.
            logger.error("证书安装失败：{}", param.getLicensePath(), e);
            return null;
        }
    }

    private LicenseParam initLicenseParam(LicenseVerifyParam param) {
        // The user preferences node for this class's package; the licence manager is given this
        // node.
        Preferences preferences = Preferences.userNodeForPackage(LicenseVerify.class);
        // Anonymous subclass whose getStream reads the keystore from a filesystem path, overriding
        // the class-path loading of the resource given to the constructor.
        AbstractKeyStoreParam publicStoreParam = new AbstractKeyStoreParam(LicenseVerify.class, param.getPublicKeysStorePath()) {
            @Override
            public InputStream getStream() throws IOException {
                return new FileInputStream(param.getPublicKeysStorePath());
            }

            @Override
            public String getAlias() {
                return param.getPublicAlias();
            }

            @Override
            public String getStorePwd() {
                return param.getStorePass();
            }

            @Override
            public String getKeyPwd() {
                // Null key password: only the public key entry is read from this store, not a
                // private key.
                return null;
            }
        };
        // The store password is also used as the cipher password that decrypts the licence file.
        return new DefaultLicenseParam(param.getSubject(), preferences, publicStoreParam, new DefaultCipherParam(param.getStorePass()));
    }
}
