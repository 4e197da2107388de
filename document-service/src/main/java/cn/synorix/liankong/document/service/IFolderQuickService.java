/*
 * Quick-access folder links by document id: create one, look one up for a user, list all of them,
 * and remove one.
 */
package cn.synorix.liankong.document.service;

import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.entity.FolderQuickEntity;

import java.util.List;

/**
 * 快速文件夹
 */
public interface IFolderQuickService {

    FolderQuickEntity createQuick(long documentId);

    FolderQuickEntity loadQuick(long documentId, long userId);


    List<DocumentEntity> loadAllQuick();


    boolean removeQuick(long documentId);

}
