package cn.synorix.liankong.common.security.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

public class WebUtils {
    private static final String BASIC = "Basic ";

    /**
     * The client id of a Basic authorization header (base64 of clientId:secret); empty for any
     * other header.
     */
    public static Optional<String> extractClientId(String header) {
        if (header == null || !header.startsWith(BASIC)) {
            return Optional.empty();
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
        int colon = decoded.indexOf(':');
        return colon < 0 ? Optional.empty() : Optional.of(decoded.substring(0, colon));
    }
}
