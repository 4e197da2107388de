/*
 * Imports an OFD file by name and returns a Long id.
 */
package cn.synorix.liankong.document.service;

/**
 * @description ofd文件处理
 */
public interface IOfdDocumentService {



     Long importOfdToDBService(String fileName);

}
