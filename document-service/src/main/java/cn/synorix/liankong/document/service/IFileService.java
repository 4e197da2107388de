/*
 * Stored-file index and content access keyed by a sign string: look up or create an index row,
 * upload content under a file id and sign, and read it back either as a stream or copied into an
 * output stream.
 */
package cn.synorix.liankong.document.service;

import cn.synorix.liankong.db.document.entity.FilesEntity;
import cn.synorix.liankong.document.context.DocumentContext;

import com.baomidou.mybatisplus.extension.service.IService;

import java.io.InputStream;
import java.io.OutputStream;

public interface IFileService extends IService<FilesEntity> {

    FilesEntity findBySign(String sign);

    FilesEntity createFileIndex(FilesEntity filesEntity);

    void upload(long fileId, String sign, InputStream is, String fileName, DocumentContext context) throws Exception;

    InputStream download(String sign) throws Exception;

    InputStream downloadWithOri(String sign) throws Exception;

    boolean downloadWithOri(String sign, OutputStream outputStream) throws Exception;
}
