/*
 * Stores uploaded documents, tracks each one in the files table, converts non-OFD uploads to OFD
 * and imports the result into the OFD database. It also reads stored archives back as their
 * original bytes. createFileIndex first inserts a row in the index state with zero uploaded size.
 * upload then writes the stream to the file store under its sign, runs the conversion and updates
 * that same row by id to saved. Both downloadWithOri overloads expect the stored object to be a
 * zip holding a "data" entry and an "lk-metadata" JSON entry, and they decrypt the data when the
 * metadata says it is encrypted.
 */
package cn.synorix.liankong.document.service.impl;

import cn.synorix.liankong.api.document.types.FileStateTypes;
import cn.synorix.liankong.db.document.entity.ConvertEntity;
import cn.synorix.liankong.db.document.entity.FilesEntity;
import cn.synorix.liankong.db.document.mapper.FilesEntityMapper;
import cn.synorix.liankong.document.config.DocumentConfig;
import cn.synorix.liankong.document.context.DocumentContext;
import cn.synorix.liankong.document.exception.DocumentException;
import cn.synorix.liankong.document.filestore.FileStore;
import cn.synorix.liankong.document.filestore.starter.FileStoreProperties;
import cn.synorix.liankong.document.service.IConvertService;
import cn.synorix.liankong.document.service.IFileService;
import cn.synorix.liankong.document.service.IOfdDocumentService;
import cn.synorix.liankong.utils.Base64Utils;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileServiceImpl extends ServiceImpl<FilesEntityMapper, FilesEntity> implements IFileService {
    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);
    /**
     * Entry names that downloadWithOri extracts from the stored zip; every other entry is read and
     * dropped.
     */
    private static final String DATA_FILE_NAME = "data";
    private static final String META_FILE_NAME = "lk-metadata";
    /**
     * Serves both as the suffix that marks an upload as already OFD and as the extension of the
     * converted file.
     */
    private static final String CONVERT_OFD = "ofd";

    @Autowired(required = false)
    private FileStore fileStore;
    @Autowired
    private FilesEntityMapper filesEntityMapper;
    @Autowired
    private IOfdDocumentService ofdDocumentService;
    @Autowired
    private DocumentConfig.DocumentTemplate documentTemplate;
    /**
     * Only used when an archive's metadata has needEncrypt set to true.
     */
    @Autowired(required = false)
    private DocumentConfig.DocumentCipher documentCipher;
    @Autowired
    private IConvertService convertService;
    @Autowired
    private FileStoreProperties fileStoreProperties;

    @Override
    public FilesEntity findBySign(String sign) {
        // MyBatis-Plus selectOne returns null when nothing matches and throws when more than one
        // row has this sign.
        return filesEntityMapper.selectOne(new LambdaQueryWrapper<FilesEntity>().eq(FilesEntity::getSign, sign));
    }

    @Override
    public FilesEntity createFileIndex(FilesEntity filesEntity) {
        // The index state and an upload size of 0 mark a placeholder row before any bytes are
        // stored; upload later fills in size and state.
        filesEntity.setState(FileStateTypes.Index.getValue());
        filesEntity.setUploadSize(0L);
        filesEntityMapper.insert(filesEntity);
        return filesEntity;
    }

    @Override
    public void upload(long fileId, String sign, InputStream is, String oriFileName, DocumentContext documentContext) throws Exception {
        documentContext.setDocName(oriFileName);
        documentContext.setLocation(fileId + "");
        // The raw stream must be stored before conversion, because convertToOFDFile copies or
        // imports the stored file by its sign.
        fileStore.write(sign, is);
        Long fileOfdId = convertToOFDFile(fileId, sign, oriFileName);
        // Only the id is set, so saveOrUpdate looks the row up by id and updates it, inserting
        // only if no such row exists.
        FilesEntity uploadFile = new FilesEntity().setId(fileId);
        // A failed conversion returns null, so ofdId is left untouched rather than cleared.
        if(fileOfdId != null){
            uploadFile.setOfdId(fileOfdId);
        }
        uploadFile.setSize(documentContext.getContentByteSize());
        // Setting uploadSize equal to size marks the upload as complete.
        uploadFile.setUploadSize(uploadFile.getSize());
        uploadFile.setState(FileStateTypes.Saved.getValue());
        uploadFile.setStoreType("Disk");
        saveOrUpdate(uploadFile);
    }

    @Override
    public InputStream download(String sign) throws Exception {
        return fileStore.readAsStream(sign);
    }

    /**
     * @Description:读取原始文档数据
     */
    @Override
    public InputStream downloadWithOri(String sign) throws Exception {
        // The whole data entry is buffered in memory before any decryption.
        ZipInputStream zipInputStream = new ZipInputStream(fileStore.readAsStream(sign));
        ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream metaOutputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream discardOutputStream = new ByteArrayOutputStream();
        ZipEntry zipEntry;
        while (Objects.nonNull(zipEntry = zipInputStream.getNextEntry())) {
            String zipEntryName = zipEntry.getName();
            if (DATA_FILE_NAME.equals(zipEntryName)) {
                IOUtils.copy(zipInputStream, dataOutputStream);
            } else if (META_FILE_NAME.equals(zipEntryName)) {
                IOUtils.copy(zipInputStream, metaOutputStream);
            }
            // After a data or metadata copy the entry is already at its end, so this only drains
            // entries that were skipped.
            IOUtils.copy(zipInputStream, discardOutputStream);
            zipInputStream.closeEntry();
        }
        InputStream result = null;
        // The lk-metadata entry must be present and be a JSON object with a needEncrypt field, or
        // parsing fails. Its bytes are decoded with the platform default charset.
        JsonObject metaDataJsonObject = new JsonParser().parse(new String(metaOutputStream.toByteArray())).getAsJsonObject();
        if (metaDataJsonObject.get("needEncrypt").getAsBoolean()) {
            // The key material is the Base64 value at encryptData.secret, decoded and handed to
            // documentCipher to build the decrypt cipher.
            String secret = metaDataJsonObject.get("encryptData").getAsJsonObject().get("secret").getAsString();
            byte[] bytes = Base64Utils.decode(secret);
            Cipher decryptCipher = documentCipher.decryptCipher(bytes);
            DocumentContext context = new DocumentContext();
            context.setCipher(decryptCipher);
            // The returned stream decrypts the buffered bytes as the caller reads them.
            result = context.cipherInputStream(new ByteArrayInputStream(dataOutputStream.toByteArray()));
        } else {
            result = new ByteArrayInputStream(dataOutputStream.toByteArray());
        }
        return result;
    }

    @Override
    public boolean downloadWithOri(String sign, OutputStream outputStream) throws Exception {
        ZipInputStream zipInputStream = new ZipInputStream(fileStore.readAsStream(sign));
        ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream metaOutputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream discardOutputStream = new ByteArrayOutputStream();
        ZipEntry zipEntry;
        while (Objects.nonNull(zipEntry = zipInputStream.getNextEntry())) {
            String zipEntryName = zipEntry.getName();
            if (DATA_FILE_NAME.equals(zipEntryName)) {
                IOUtils.copy(zipInputStream, dataOutputStream);
            } else if (META_FILE_NAME.equals(zipEntryName)) {
                IOUtils.copy(zipInputStream, metaOutputStream);
            }
            IOUtils.copy(zipInputStream, discardOutputStream);
            zipInputStream.closeEntry();
        }
        // The zip can be closed here because both entries are already held in memory.
        zipInputStream.close();

        JsonObject metaDataJsonObject = new JsonParser().parse(new String(metaOutputStream.toByteArray())).getAsJsonObject();
        if (metaDataJsonObject.get("needEncrypt").getAsBoolean()) {
            String secret = metaDataJsonObject.get("encryptData").getAsJsonObject().get("secret").getAsString();
            byte[] bytes = Base64Utils.decode(secret);
            Cipher decryptCipher = documentCipher.decryptCipher(bytes);
            DocumentContext context = new DocumentContext();
            context.setCipher(decryptCipher);
            // Closing the cipher stream writes the final block; the caller's stream stays open.
            try (OutputStream cipherOutputStream = context.cipherOutputStream(CloseShieldOutputStream.wrap(outputStream))) {
                cipherOutputStream.write(dataOutputStream.toByteArray());
            }
        } else {
            // Unencrypted data is copied unchanged, and the caller's stream is not closed.
            IOUtils.copy(new ByteArrayInputStream(dataOutputStream.toByteArray()), outputStream);
        }
        return true;
    }



    /**
     * Returns the OFD database id, or null on any failure. The suffix is whatever follows the last
     * dot: "report.docx" gives "docx", so the converter reads sign.docx and writes sign.ofd. A
     * name with no dot uses the whole name as the suffix.
     */
    private Long convertToOFDFile(long fileId, String sign, String oriFileName) {
        int fileNameSplitIndex = oriFileName.lastIndexOf(".");
        String suffix = oriFileName.substring(fileNameSplitIndex + 1).trim();
        FileStoreProperties.Disk disk = fileStoreProperties.getDisk();
        String targetName = sign + "." + suffix;
        String convertedFileName = sign + "." + CONVERT_OFD;
        // Prepared up front so that every non-OFD outcome can save it with a status; OFD uploads
        // never save it.
        ConvertEntity convertEntity = ConvertEntity.builder()
                .fileId(fileId)
                .originalName(targetName)
                .time(1)
                .createDate(LocalDateTime.now())
                .updateDate(LocalDateTime.now())
                .convertName(convertedFileName)
                .build();
        try{
            Long ofdDbId = null;
            // The comparison is case-sensitive, so "a.OFD" goes through conversion. OFD uploads
            // skip conversion and are imported straight from baseDir/sign.
            if(suffix.equals(CONVERT_OFD)){
                try{
                    ofdDbId = ofdDocumentService.importOfdToDBService(disk.getBaseDir() + File.separator + sign);
                }catch (Exception e){
                    e.printStackTrace();
                    log.error("存入版式数据库操作失败");
                }
                return ofdDbId;
            }
            // The converter is then given ofdPath/targetName, so this copy has to place the file
            // there.
            fileStore.copyFile(sign, targetName, CONVERT_OFD);
            int resultCode = convertService.convertOFD(disk.getOfdPath() + File.separator + targetName, disk.getOfdPath() + File.separator + convertedFileName, suffix);
            // A non-zero converter result is thrown as an exception and caught by the outer
            // handler, which records FAILED and returns null.
            if(resultCode != 0)
            {
                throw new DocumentException("转换ofd文件失败,转换过程出错或文件格式不支持");
            }
            try{
                ofdDbId = ofdDocumentService.importOfdToDBService(disk.getOfdPath() + File.separator + convertedFileName);
                // A null id means the import or its analysis did not succeed; it is recorded as
                // FAILED and null is returned.
                if(ofdDbId == null){
                    convertEntity.setStatus(ConvertEntity.FAILED_STATUS);
                }else{
                    convertEntity.setStatus(ConvertEntity.NORMAL_STATUS);
                }
                convertService.save(convertEntity);
                return ofdDbId;
            }catch (Exception e){
                e.printStackTrace();
                convertEntity.setStatus(ConvertEntity.FAILED_STATUS);
                convertService.save(convertEntity);
                log.error("存入版式数据库操作失败");
                return null;
            }
        }catch (Exception e){
            convertEntity.setStatus(ConvertEntity.FAILED_STATUS);
            convertService.save(convertEntity);
            log.error("转换失败:{},fileName:{}", e.getMessage(), oriFileName);
            return null;
        }
    }
}
