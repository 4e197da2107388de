/*
 * Builds protected downloads in two steps: save records the requester, the download type, a
 * user-derived AES key and a fresh RSA key pair, and encryptFile later streams the document as a
 * zip whose data entry holds a binary container. That container is written in a fixed order: a
 * 6-byte head, one type byte, length-prefixed JSON blocks, AES-encrypted file bytes and a trailer.
 * The template archive's entries follow it. Both steps read the current user from SecurityUtils.
 */
package cn.synorix.liankong.document.service.impl;

import cn.synorix.liankong.api.document.model.DownloadModel;
import cn.synorix.liankong.api.document.types.DownloadTypes;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.entity.DownloadInfoEntity;
import cn.synorix.liankong.db.document.mapper.DownloadInfoMapper;
import cn.synorix.liankong.document.config.DocumentConfig;
import cn.synorix.liankong.document.service.IDownloadInfoService;
import cn.synorix.liankong.document.service.IFileService;
import cn.synorix.liankong.utils.Base64Utils;
import cn.synorix.liankong.utils.RSAUtils;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.gson.JsonObject;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.servlet.ServletOutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;

/**
 * <p>
 * ofd数字水印文件 服务实现类
 * </p>
 *
 */
@Service
public class DownloadInfoServiceImpl extends ServiceImpl<DownloadInfoMapper, DownloadInfoEntity> implements IDownloadInfoService {
    private static final Logger log = LoggerFactory.getLogger(DownloadInfoServiceImpl.class);

    // 密码生成器(可能为null)（非必须）
    @Autowired(required = false)
    private DocumentConfig.DocumentCipher documentCipher;
    // rtf模板
    @Autowired
    private DocumentConfig.DocumentTemplate documentTemplate;
    @Autowired
    private IFileService fileService;

    @Override
    public DownloadInfoEntity save(DownloadModel downloadInfo) throws Exception {
        LiankongUser user = SecurityUtils.getUser();
        DownloadInfoEntity downloadInfoEntity = new DownloadInfoEntity();
        downloadInfoEntity
                .setUserId(user.getId())
                .setDocumentId(downloadInfo.getDocumentId())
                .setDownloadType(downloadInfo.getTypes().name());
        // 如果是类型A，则进行使用密码加密
        String encryptPwd=null;
        // Only type a supplies a password, and a null one is rejected; every other type passes
        // null to the key generator.
        if (ObjectUtils.nullSafeEquals(DownloadTypes.a, downloadInfo.getTypes())) {
            encryptPwd = downloadInfo.getEncryptPwd();
            Assert.notNull(encryptPwd, "请输入密码");
        }
        byte[] bytes = documentCipher.secretKeyByUser(encryptPwd);
        // The raw key bytes are stored Base64-encoded; makeData decodes this same string back into
        // key bytes before encrypting.
        String encryptKey = Base64Utils.encoder(bytes);
        downloadInfoEntity
                .setEncryptAesKey(encryptKey)
                .setEncryptType(documentCipher.getEncryptionAlgorithm());
        // 生成RSA密钥对
        Map<String, String> keys = RSAUtils.createKeys();
        // These map keys must match the ones RSAUtils.createKeys puts in the map.
        String publicKey = keys.get("key_pub");
        String privateKey = keys.get("key_private");
        downloadInfoEntity
                .setEncryptRsaPub(publicKey)
                .setEncryptRsaKey(privateKey);
        // This saved record is the one encryptFile later receives, and its id goes into the common
        // information block.
        super.save(downloadInfoEntity);
        return downloadInfoEntity;
    }

    @Override
    public void encryptFile(DocumentEntity documentEntity, DownloadInfoEntity downloadInfoEntity, ServletOutputStream outputStream, String sign) throws Exception {
        // Closing zos at the end also closes the servlet output stream it wraps.
        ZipOutputStream zos = new ZipOutputStream(outputStream);
        // Every custom byte goes into this single entry, which must be closed before the template
        // entries are appended.
        zos.putNextEntry(new ZipEntry("data"));
        // 开始写数据到文件
        String downloadType = downloadInfoEntity.getDownloadType();
        // 写头
        makeFixHead(zos);
        // 写类型
        makeTypeHead(zos, downloadType);
        // Only type b adds the security block after the common information; the other types get
        // the common block alone.
        if (ObjectUtils.nullSafeEquals(DownloadTypes.b.name(), downloadType)) {
            makeCommonInformation(zos, downloadInfoEntity.getId(), documentEntity.getName());
            makeSecrity(zos, downloadInfoEntity,downloadInfoEntity.getEncryptRsaPub());
        } else {
            // a,d,e
            makeCommonInformation(zos, downloadInfoEntity.getId(), documentEntity.getName());
        }
        // 写入加密后的数据（与类型没有关系）
        makeData(zos, sign, downloadInfoEntity.getEncryptAesKey());
        makeEnd(zos);
        zos.closeEntry();
        // 放入模板
        makeTemplate(zos);
        zos.close();
    }

    // 对密码加密
    private void makeSecrity(ZipOutputStream zos, DownloadInfoEntity downloadInfoEntity,String pubKey) throws Exception {
        // The block is JSON holding the public key and the stored AES key string encrypted with
        // the stored private key through RSAUtils, framed by a 4-byte length.
        JsonObject codeObject = new JsonObject();
        // 公钥
        codeObject.addProperty("pubKey", pubKey);
        String encryptRsaKey = downloadInfoEntity.getEncryptRsaKey();
        String aesSec = RSAUtils.privateEncrypt(
                downloadInfoEntity.getEncryptAesKey(),
                RSAUtils.getPrivateKey(encryptRsaKey));
        codeObject.addProperty("aes", aesSec);
        // aes非对称加密的文本内容
        byte[] codeBytes = codeObject.toString().getBytes();
        // writeInt emits the byte count big-endian, e.g. a 300-byte block is preceded by 00 00 01
        // 2C, and it counts bytes from getBytes, not characters.
        new DataOutputStream(zos).writeInt(codeBytes.length);
        zos.write(codeBytes);
    }

    // 向zos中写入template模板的内容
    private void makeTemplate(ZipOutputStream zos) throws Exception {
        // Each template entry is copied with its metadata and contents after the data entry, and
        // the template is closed once all are copied.
        ZipFile template = documentTemplate.template();
        Enumeration<? extends ZipEntry> enumeration = template.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = enumeration.nextElement();
            zos.putNextEntry(new ZipEntry(zipEntry));
            IOUtils.copy(template.getInputStream(zipEntry), zos);
            zos.closeEntry();
        }
        template.close();

    }

    // 文件头，6个字节
    private void makeFixHead(ZipOutputStream zos) throws Exception {
        // scofd 字符串 + 一个字节
        zos.write("scofd".getBytes());
        // The zero byte completes the 6-byte head after the 5-byte ASCII marker.
        zos.write(0);
    }

    // 写入加密的类型头部(1个字节)
    private void makeTypeHead(ZipOutputStream zos, String type) throws Exception {
        //0001 0000
        //0001 0001
        //0001 0010
        //0001 0011
        if (ObjectUtils.nullSafeEquals(DownloadTypes.a.name(), type)) {
            // A byte is written only for a, b, d or e; any other type string matches none of these
            // checks and adds nothing to the head.
            zos.write(16); // 类型a
        }
        if (ObjectUtils.nullSafeEquals(DownloadTypes.b.name(), type)) {
            zos.write(17); // 类型b
        }
        if (ObjectUtils.nullSafeEquals(DownloadTypes.d.name(), type)) {
            zos.write(18); // 类型d
        }
        if (ObjectUtils.nullSafeEquals(DownloadTypes.e.name(), type)) {
            zos.write(19); // 类型e
        }
    }

    // 写入加密共同定义的信息
    private void makeCommonInformation(ZipOutputStream zos, Long downloadId, String fileName) throws Exception {
        // Values are stored as strings, the time as epoch milliseconds, and the user id and name
        // come from the current security context rather than from the saved record.
        JsonObject jsonObject = new JsonObject();
        // 下载的记录id
        jsonObject.addProperty("downloadId", downloadId + "");
        // 版权信息
        jsonObject.addProperty("copyright", "scofd");
        // 当前的时间
        jsonObject.addProperty("time", System.currentTimeMillis() + "");
        LiankongUser user = SecurityUtils.getUser();
        // 当前下载用户的id
        jsonObject.addProperty("userId", user.getId() + "");
        // 当前下载的文件名
        jsonObject.addProperty("fileName", fileName);
        // 当前下载的用户名
        jsonObject.addProperty("userName", user.getUsername());
        byte[] jsonByte = jsonObject.toString().getBytes();
        // Uses the same framing as the security block: a 4-byte big-endian byte count, then the
        // JSON bytes in the platform default encoding.
        new DataOutputStream(zos).writeInt(jsonByte.length);
        zos.write(jsonByte);
    }

    // 向zos中写入加密的数据
    private void makeData(ZipOutputStream zos, String sign, String aesKey) throws Exception {
        // The stored content is read by sign and encrypted as it streams, using the AES key from
        // save and the cipher the configured generator builds.
        InputStream inputStream = fileService.download(sign);
        byte[] decode = Base64Utils.decode(aesKey);
        Cipher cipher = documentCipher.encryptCipher(decode);
        CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
        // No length prefix comes before the encrypted bytes; the fixed trailer from makeEnd
        // follows them directly.
        IOUtils.copy(cipherInputStream, zos);
        cipherInputStream.close();
        inputStream.close();
    }

    // 写入结尾标识
    private void makeEnd(ZipOutputStream zos) throws Exception {
        // A fixed 9-byte ASCII trailer ends the data entry's content.
        zos.write("2020@acme".getBytes());
    }

}
