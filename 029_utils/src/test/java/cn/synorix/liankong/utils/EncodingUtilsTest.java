package cn.synorix.liankong.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

class EncodingUtilsTest {

    @Test
    void digestsAreLowerCaseHexAsTheSmsAndWeixinSignaturesNeed() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.toMD5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", TextUtils.toHexString(SHAUtils.SHA1("abc")));
    }

    @Test
    void urlEncodingKeepsKeyOrderAndEncodesUtf8Values() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", "13800000000,13900000000");
        params.put("msg", "验证码 1234&");
        Map<String, String> encoded = URLUtils.encoder(params);
        assertEquals(new ArrayList<>(params.keySet()), new ArrayList<>(encoded.keySet()));
        assertEquals("%E9%AA%8C%E8%AF%81%E7%A0%81+1234%26", encoded.get("msg"));
        assertEquals("https://a.cn/p?x=1#y", URLUtils.decoder(URLUtils.encoder("https://a.cn/p?x=1#y")));
    }

    @Test
    void rsaKeysMadeAreUsableAndPrivateEncryptionOpensWithThePublicKey() throws Exception {
        Map<String, String> keys = RSAUtils.createKeys();
        String encrypted = RSAUtils.privateEncrypt("aes-key", RSAUtils.getPrivateKey(keys.get("key_private")));

        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Utils.decode(keys.get("key_pub"))));
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        assertEquals("aes-key", new String(cipher.doFinal(Base64Utils.decode(encrypted)), StandardCharsets.UTF_8));
    }
}
