/*
 * Retries failed document-to-OFD conversions once a day. It loads convert records marked failed
 * whose retry count is within the limit and raises each count by one. For each record it checks
 * the stored source file (found by its sign), the copy under /ofd/ and the converted file. It
 * copies or converts whatever is missing, then imports the converted file into the OFD database.
 * On a nonzero id it links that id to the file row and marks the record normal; every branch
 * inside the try writes the record back.
 */
package cn.synorix.liankong.document.task;

import cn.synorix.liankong.db.document.entity.ConvertEntity;
import cn.synorix.liankong.db.document.entity.FilesEntity;
import cn.synorix.liankong.document.filestore.FileStore;
import cn.synorix.liankong.document.filestore.starter.FileStoreProperties;
import cn.synorix.liankong.document.service.IConvertService;
import cn.synorix.liankong.document.service.IFileService;
import cn.synorix.liankong.document.service.IOfdDocumentService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import java.io.File;
import java.time.LocalDateTime;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@EnableScheduling
@Component
public class ConvertTask {
    /**
     * Because the query uses le, a record is retried while its count is at most 5; each run adds
     * one, so the record drops out once its count reaches 6.
     */
    private final Integer MAX_CONVERT_TIME = 5;

    @Autowired
    private FileStoreProperties fileStoreProperties;

    @Autowired
    private IConvertService convertService;

    @Autowired
    private IFileService fileService;

    @Autowired
    private FileStore diskFileStore;

    @Autowired
    private IOfdDocumentService ofdDocumentService;

    @Scheduled(cron = "0 0 1 * * ?")
    private void executeConvertTask() {
        // 在每天凌晨 1 点重试
        LambdaQueryWrapper<ConvertEntity> queryWrapper = Wrappers.<ConvertEntity>query().lambda()
                .eq(ConvertEntity::getStatus, ConvertEntity.FAILED_STATUS)
                .le(ConvertEntity::getTime, MAX_CONVERT_TIME);
        // 获取状态为失败状态以及time <= MAX_CONVERT_TIME 的所有记录
        List<ConvertEntity> list = convertService.list(queryWrapper);

        list.forEach(e -> {
            Long fileId = e.getFileId();
            String convertName = e.getConvertName();
            String originalName = e.getOriginalName();
            // The suffix is taken without the dot, as the converters name it: "a.docx" gives
            // "docx".
            int lastIndexOf = originalName.lastIndexOf(".");
            // A name with no dot gives lastIndexOf -1, so substring(0) returns the whole name:
            // "readme" gives "readme".
            String suffix = originalName.substring(lastIndexOf + 1);
            Integer time = e.getTime();
            FilesEntity filesEntity = fileService.getById(fileId);
            // A record whose file row was deleted has no sign and goes the missing-file way below.
            String sign = filesEntity == null ? null : filesEntity.getSign();
            // 更新重试次数和时间戳
            e.setTime(time + 1);
            e.setUpdateDate(LocalDateTime.now());

            // The value 1 means no conversion ran; only a convertOFD result other than 1 leads to
            // the import further down.
            int resultCode = 1;
            Long ofdDbId = 0L;

            FileStoreProperties.Disk disk = fileStoreProperties.getDisk();
            try {
                // The original and converted copies are looked up under /ofd/, while the source
                // file is looked up by its sign.
                boolean originalNameExits = diskFileStore.exists("/ofd/" + originalName);
                boolean converNameExist = diskFileStore.exists("/ofd/" + convertName);
                boolean exists = sign != null && diskFileStore.exists(sign);
                // Without the source file nothing can be rebuilt, so only the raised count is
                // saved.
                if (!exists) {
                    log.error("原文文件上传失败没有找到对应文件:{}", fileId);
                    convertService.updateById(e);
                    return;
                }
                // 原始文件存在，不存在转换后的文件
                if (originalNameExits && !converNameExist) {
                    resultCode = convertService.convertOFD(disk.getOfdPath() + File.separator + originalName
                            , disk.getOfdPath() + File.separator + convertName, suffix);
                } else if (!originalNameExits && !converNameExist) {
                    // The stored file is first copied into the ofd folder under its original name
                    // so convertOFD finds it at the same path as in the branch above.
                    diskFileStore.copyFile(sign,originalName,"ofd");
                    resultCode = convertService.convertOFD(disk.getOfdPath() + File.separator + originalName
                            , disk.getOfdPath() + File.separator + convertName, suffix);
                } else {
                    // 转换后的文件存在, 检查数据库文档是存在
                    ofdDbId = ofdDocumentService.importOfdToDBService(disk.getOfdPath() + File.separator + convertName);
                    // An id of 0 means the import failed; resultCode is still 1 here, so the flow
                    // skips the second import and only saves the raised count.
                    if (ofdDbId != 0) {
                        // 重新导入更新状态即可
                        filesEntity.setOfdId(ofdDbId);
                        fileService.updateById(filesEntity);
                        e.setStatus(ConvertEntity.NORMAL_STATUS);
                        convertService.updateById(e);
                        return;
                    }
                }

                // This is reached only after one of the two conversion branches, because the
                // import branch either returns or leaves resultCode at 1.
                if (resultCode != 1) {
                    //执行了转换
                    ofdDbId = ofdDocumentService.importOfdToDBService(disk.getOfdPath() + File.separator + convertName);
                    if (ofdDbId != 0) {
                        // 重新导入更新状态即可
                        filesEntity.setOfdId(ofdDbId);
                        fileService.updateById(filesEntity);
                        e.setStatus(ConvertEntity.NORMAL_STATUS);
                        convertService.updateById(e);
                        return;
                    }
                }
                // 不管能否复原,更新记录
                convertService.updateById(e);
            } catch (Exception ex) {
                ex.printStackTrace();
                log.error("转换文件失败:{} 文件id: {}:当前次数: {}", ex.getMessage(),fileId, time);
                // The record is saved with its raised count even on an exception, so failures
                // still count toward the retry limit.
                convertService.updateById(e);
            }

        });
    }

}
