package cn.synorix.liankong.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RSAUtils {
    public static final String KEY_PUB = "key_pub";
    public static final String KEY_PRIVATE = "key_private";
    private static final String RSA = "RSA";

    /**
     * A new 2048-bit key pair: key_pub holds the X.509 public key, key_private the PKCS#8 private
     * key, both Base64.
     */
    public static Map<String, String> createKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA);
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        Map<String, String> keys = new HashMap<>();
        keys.put(KEY_PUB, Base64Utils.encoder(keyPair.getPublic().getEncoded()));
        keys.put(KEY_PRIVATE, Base64Utils.encoder(keyPair.getPrivate().getEncoded()));
        return keys;
    }

    public static RSAPrivateKey getPrivateKey(String privateKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64Utils.decode(privateKey)));
    }

    /**
     * Encrypts the UTF-8 bytes of data with the private key (PKCS#1 padding); the holder of the
     * public key decrypts it. The result is Base64.
     */
    public static String privateEncrypt(String data, RSAPrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return Base64Utils.encoder(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
