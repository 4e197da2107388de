/*
 * Carries the state of one document through storage: its names, location, sizes, encryption
 * settings and an optional Cipher. Setting a cipher is what turns encryption on. needEncrypt
 * reports it, the two wrappers apply it to streams, and metadataInputStream writes a JSON
 * description that includes the encryption settings when they apply.
 */
package cn.synorix.liankong.document.context;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class DocumentContext {
    private static final Logger log = LoggerFactory.getLogger(DocumentContext.class);
    /**
     * These are the JSON keys used in the metadata produced by metadataInputStream.
     */
    public static final String NEEDENCRYPT = "needEncrypt";
    public static final String SECRET = "secret";
    public static final String ENCRYPTIONALGORITHM = "encryptionAlgorithm";
    public static final String KEYSIZE = "keySize";
    public static final String ENCRYPTDATA = "encryptData";
    private String docName;
    private String path;
    private String parentId;
    private String location;
    private String suffix;
    private String encryptionAlgorithm;
    private String signAlgorithm;
    private Integer keySize;
    private String slat;
    private String secret;
    private Long contentByteSize;
    private Long templateByteSize;
    private Long compressedByteSize;
    private Cipher cipher;


    /**
     * The decision rests only on the cipher; secret, encryptionAlgorithm and keySize are not
     * consulted.
     */
    public boolean needEncrypt() {
        return Objects.nonNull(cipher);
    }

    public CipherOutputStream cipherOutputStream(OutputStream outputStream) {
        return new CipherOutputStream(outputStream, cipher);
    }

    public CipherInputStream cipherInputStream(InputStream inputStream) {
        return new CipherInputStream(inputStream, cipher);
    }

    /**
     * Without a cipher the output looks like
     * {"docName":"a","parentId":"ROOT","needEncrypt":false}. With a cipher it also contains an
     * encryptData object holding secret, encryptionAlgorithm and keySize.
     */
    public InputStream metadataInputStream() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("docName", docName);
        jsonObject.addProperty("parentId", parentId);
        if (needEncrypt()) {
            jsonObject.addProperty(NEEDENCRYPT, true);
            JsonObject encryptData = new JsonObject();
            encryptData.addProperty(SECRET, secret);
            encryptData.addProperty(ENCRYPTIONALGORITHM, encryptionAlgorithm);
            encryptData.addProperty(KEYSIZE, keySize);
            jsonObject.add(ENCRYPTDATA, encryptData);
        } else {
            jsonObject.addProperty(NEEDENCRYPT, false);
        }
        // getBytes uses the platform default charset.
        return new ByteArrayInputStream(jsonObject.toString().getBytes());
    }
}
