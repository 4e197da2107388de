/*
 * Builds a DelegatingPasswordEncoder. It reads the {id} prefix of a stored value to choose the
 * encoder that matches it, and it writes new hashes with BCrypt. The legacy encoder can only match
 * and refuses to encode.
 */
package cn.synorix.liankong.common.security.util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.DelegatingPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.DigestUtils;

public class CustomPasswordEncoderFactories {
    public static final String BCRYPT = "bcrypt";
    public static final String CUSTOM = "custom";

    /**
     * Encodes with BCrypt; matches {bcrypt} hashes and the older {custom} ones, stored as
     * salt&amp;hash.
     */
    public static PasswordEncoder createDelegatingPasswordEncoder() {
        Map<String, PasswordEncoder> encoders = new HashMap<>();
        encoders.put(BCRYPT, new BCryptPasswordEncoder());
        encoders.put(CUSTOM, new CustomPasswordEncoder());
        // Giving BCRYPT as the encoding id makes encode return "{bcrypt}" plus the BCrypt hash.
        // DelegatingPasswordEncoder fails matching with an exception when a stored value has an
        // unknown prefix or none at all.
        return new DelegatingPasswordEncoder(BCRYPT, encoders);
    }

    /**
     * The older hash: MD5 hex of the password followed by the user's salt.
     */
    static class CustomPasswordEncoder implements PasswordEncoder {
        private static final String SEPARATOR = "&";

        @Override
        public String encode(CharSequence rawPassword) {
            // Encoding always throws, so the legacy format can only be verified and never
            // produced.
            throw new UnsupportedOperationException("旧版密码只用于校验，不再生成");
        }

        @Override
        public boolean matches(CharSequence rawPassword, String encodedPassword) {
            // A null value, or one without "&", never matches. The salt is everything before the
            // first "&" and the hash everything after it. For example, "ab&<hex>" compares
            // md5(password + "ab") with <hex>, ignoring case.
            int separator = encodedPassword == null ? -1 : encodedPassword.indexOf(SEPARATOR);
            if (rawPassword == null || separator < 0) {
                return false;
            }
            String salt = encodedPassword.substring(0, separator);
            String hash = DigestUtils.md5DigestAsHex((rawPassword + salt).getBytes(StandardCharsets.UTF_8));
            return hash.equalsIgnoreCase(encodedPassword.substring(separator + 1));
        }
    }
}
