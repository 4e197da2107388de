/*
 * Declares three beans bound to configuration prefixes: a task thread pool, a template holder and
 * a document cipher helper. DocumentTemplate turns the configured path into a ZipFile.
 * DocumentCipher produces AES key bytes, either randomly or from a password, and builds encrypt or
 * decrypt Cipher objects from those bytes. The cipher bean exists unless document.cipher.enabled
 * is set to false.
 */
package cn.synorix.liankong.document.config;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.validation.constraints.NotNull;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class DocumentConfig {
    /**
     * Pool sizes, queue capacity and similar settings come from thread.pool.task.* properties, not
     * from code.
     */
    @Bean
    @ConfigurationProperties(prefix = "thread.pool.task")
    public ThreadPoolTaskExecutor threadPoolTaskExecutor() {
        return new ThreadPoolTaskExecutor();
    }

    @Bean
    @ConfigurationProperties(prefix = "document.template")
    public DocumentConfig.DocumentTemplate documentTemplate() {
        return new DocumentConfig.DocumentTemplate();
    }

    /**
     * matchIfMissing = true means the bean is created when the enabled property is absent. Only an
     * explicit enabled=false removes it.
     */
    @Bean
    @ConfigurationProperties(prefix = "document.cipher")
    @ConditionalOnProperty(prefix = "document.cipher", name = "enabled", matchIfMissing = true)
    public DocumentCipher documentCipher() {
        return new DocumentCipher();
    }


    @Data
    public static class DocumentTemplate {
        private static final Logger log = LoggerFactory.getLogger(DocumentTemplate.class);
        @NotNull
        private String templateFile;

        /**
         * Opens a new ZipFile on every call, and the caller must close it. It returns null when
         * the file is not a zip or cannot be read, so callers have to check for null.
         */
        public ZipFile template() {
            try {
                return new ZipFile(templateFile);
            } catch (ZipException e) {
                log.info("document template file {} is not zip format!", templateFile);
            } catch (IOException e) {
                log.info("document template file {} loading occur exception {}.", templateFile, e.getMessage());
            }
            return null;
        }
    }

    @Data
    public static class DocumentCipher {
        private static final Logger log = LoggerFactory.getLogger(DocumentCipher.class);
        private String encryptionAlgorithm = "AES";
        private Integer keySize = 128;
        private String secretKey = "<SECRET_KEY>";

        /**
         * Each call yields a different random key of keySize bits. With the defaults, 128-bit AES
         * gives 16 bytes.
         */
        public byte[] secretKey() throws NoSuchAlgorithmException {
            KeyGenerator keyGen = KeyGenerator.getInstance(encryptionAlgorithm);
            keyGen.init(keySize);
            SecretKey secretKey = keyGen.generateKey();
            return secretKey.getEncoded();
        }

        public byte[] secretKeyByUser(String pwd) throws NoSuchAlgorithmException {
            // A null password falls back to a random key, which cannot be derived again later.
            if (Objects.isNull(pwd)) {
                return secretKey();
            }
            KeyGenerator keyGen = KeyGenerator.getInstance(encryptionAlgorithm);
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // Seeding SHA1PRNG before it produces any output makes it deterministic under the
            // standard SUN provider, so the same password gives the same key bytes. pwd.getBytes
            // uses the platform default charset, so non-ASCII passwords depend on it.
            secureRandom.setSeed(pwd.getBytes());
            keyGen.init(keySize, secureRandom);
            SecretKey secretKey = keyGen.generateKey();
            return secretKey.getEncoded();
        }

        public Cipher encryptCipher(byte[] secretData)
                throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
            SecretKey secretKey = new SecretKeySpec(secretData, encryptionAlgorithm);
            // A bare algorithm name such as "AES" uses the provider's default mode and padding.
            // decryptCipher must therefore use the same algorithm and key bytes to reverse the
            // output.
            Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher;
        }

        public Cipher decryptCipher(byte[] secretData)
                throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
            SecretKey secretKey = new SecretKeySpec(secretData, encryptionAlgorithm);
            Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher;
        }
    }

    public static class KeyCipher {
    }


}
