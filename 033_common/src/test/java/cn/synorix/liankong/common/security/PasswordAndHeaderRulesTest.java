package cn.synorix.liankong.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.synorix.liankong.common.security.util.CustomPasswordEncoderFactories;
import cn.synorix.liankong.common.security.util.WebUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.DigestUtils;

class PasswordAndHeaderRulesTest {

    @Test
    void storedPasswordsOfBothVersionsAreChecked() {
        PasswordEncoder encoder = CustomPasswordEncoderFactories.createDelegatingPasswordEncoder();
        String bcrypt = "{bcrypt}" + new BCryptPasswordEncoder().encode("secret123");
        assertTrue(encoder.matches("secret123", bcrypt));
        assertFalse(encoder.matches("secret124", bcrypt));

        String salt = "c2FsdA==";
        String custom = "{custom}" + salt + "&" + DigestUtils.md5DigestAsHex(("secret123" + salt).getBytes(StandardCharsets.UTF_8));
        assertTrue(encoder.matches("secret123", custom));
        assertFalse(encoder.matches("secret124", custom));
        assertTrue(encoder.encode("x").startsWith("{bcrypt}"));
    }

    @Test
    void theClientIdComesOnlyFromABasicHeader() {
        String basic = "Basic " + Base64.getEncoder().encodeToString("liankong:secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(Optional.of("liankong"), WebUtils.extractClientId(basic));
        assertEquals(Optional.empty(), WebUtils.extractClientId(null));
        assertEquals(Optional.empty(), WebUtils.extractClientId("Bearer abc"));
        assertEquals(Optional.empty(), WebUtils.extractClientId("Basic %%%"));
    }
}
