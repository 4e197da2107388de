/*
 * Download records for protected OFD exports: save creates a record holding its keys, and
 * encryptFile then streams a document as a zip built from that saved record, so save must run
 * first.
 */
package cn.synorix.liankong.document.service;

import cn.synorix.liankong.api.document.model.DownloadModel;
import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.entity.DownloadInfoEntity;

import com.baomidou.mybatisplus.extension.service.IService;

import javax.servlet.ServletOutputStream;

public interface IDownloadInfoService extends IService<DownloadInfoEntity> {

    DownloadInfoEntity save(DownloadModel downloadInfo) throws Exception;

    void encryptFile(DocumentEntity documentEntity, DownloadInfoEntity downloadInfo, ServletOutputStream outputStream, String sign) throws Exception;
}
