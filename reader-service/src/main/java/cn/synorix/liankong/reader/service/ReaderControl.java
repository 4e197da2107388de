/*
 * Supplies the reader SDK with file content, permission checks and page-read logging. File streams
 * are opened from a path that the document service returns for a numeric file id, and the OFD
 * stream reuses the same lookup. Permission checks find the stored reader ticket by file name and
 * read a permissions map from its form data.
 */
package cn.synorix.liankong.reader.service;

import cn.synorix.liankong.api.document.client.DocumentRestAPI;
import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.sdk.reader.ReaderControlAdapter;
import cn.synorix.liankong.sdk.reader.model.Ticket;
import cn.synorix.liankong.sdk.reader.model.form.ReaderForm;
import cn.synorix.liankong.sdk.reader.service.StoreService;
import cn.synorix.liankong.user.model.SysLogModel;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.yhkj.file.model.JitInfo;
import com.yhkj.file.model.OESInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;

/**
 * 客户端的阅读控制
 */
@Component
public class ReaderControl extends ReaderControlAdapter {
    private static final Logger log = LoggerFactory.getLogger(ReaderControl.class);

    /**
     * OFD请求开放的API
     */
    @Autowired
    private DocumentRestAPI documentRestAPI;

    /**
     * 远程日志服务
     */
    @Autowired
    private RemoteLogService remoteLogService;

    /**
     * 阅读票据
     */
    @Autowired
    private StoreService<ReaderForm> storeService;

    /**
     * Resolves the file through the document service, so fileId must parse as a long; otherwise
     * Long.valueOf throws NumberFormatException before any remote call is made.
     */
    @Override
    public InputStream getFileStream(String fileId, Map<String, Object> data) throws FileNotFoundException {
        Response<String> response = documentRestAPI.getDocumentOFDPath(Long.valueOf(fileId));
        // A non-OK response code stops here with an IllegalArgumentException, so a failed lookup
        // never reaches the file system.
        Assert.isTrue(response.getCode() == ResponseBuilder.VALUE_OK,"无效的文件地址");
        String filePath = response.getData();
        log.info("阅读文件[{}]路径：{}", fileId, filePath);
        // The caller owns the returned stream and must close it; a path with no file behind it
        // surfaces as FileNotFoundException.
        return new FileInputStream(Paths.get(filePath).toFile());
    }

    /**
     * 校对/抽取文字用的 OFD 文件，与阅读相同，经文档服务取得路径
     */
    @Override
    public InputStream getOfdFileStream(String fileId) {
        try {
            return getFileStream(fileId, null);
        } catch (FileNotFoundException e) {
            // The overridden signature declares no checked exception, so the missing-file case is
            // rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean checkReaderPermission(String fileFullName, String permissionName) {
        // When no ticket is stored for this file name, every permission is denied.
        Ticket<ReaderForm> readerTicket = storeService.findTicket(fileFullName);
        if (readerTicket == null) {
            return false;
        }
        Map<String, Object> data = readerTicket.getData().getData();
        // 票据未带权限（文档服务、分享者本人、公开分享）时全部允许，否则须带有该权限且值不为 0
        if (data == null || ObjectUtils.isEmpty(data.get("permissions"))) {
            return true;
        }
        Object value = ((Map<?, ?>) data.get("permissions")).get(permissionName);
        // A value of 1 or "1" allows the permission, while 0, "0" or an absent key denies it.
        return value != null && !"0".equals(String.valueOf(value));
    }

    @Override
    public void saveLog(String userId, String fileId, String pageNumber, Map<String, Object> data) {
        // 保存日志
        SysLogModel sysLogModel = SysLogModel.builder()
                .title("阅读："+fileId+"，页码："+ pageNumber)
                .params("参数："+data)
                .createBy(userId)
                .createTime(LocalDateTime.now())
                .build();
        // Each call sends one log entry holding the file id, the page number and the raw data map.
        remoteLogService.saveLog(sysLogModel);
    }

    @Override
    public List<OESInfo> getOESList(String cookieStr) {
        return null;
    }

    @Override
    public JitInfo getJitInfo() {
        return null;
    }
}
