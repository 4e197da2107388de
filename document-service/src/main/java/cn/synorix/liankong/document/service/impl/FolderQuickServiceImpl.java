/*
 * Manages per-user folder shortcuts, stored as rows that pair a folder id with a user id taken
 * from SecurityUtils. A shortcut is only created when the folder exists and checkCreater approves
 * it for the current user; otherwise null is returned, and an existing pair raises an error.
 * Listing and removal are limited to the logged-in user's rows.
 */
package cn.synorix.liankong.document.service.impl;

import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.entity.FolderQuickEntity;
import cn.synorix.liankong.db.document.mapper.FolderQuickEntityMapper;
import cn.synorix.liankong.db.document.mapper.extend.CustomDocumentEntityMapper;
import cn.synorix.liankong.document.service.IDocumentService;
import cn.synorix.liankong.document.service.IFolderQuickService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;

@Service
public class FolderQuickServiceImpl extends ServiceImpl<FolderQuickEntityMapper, FolderQuickEntity> implements IFolderQuickService {
    private static final Logger log = LoggerFactory.getLogger(FolderQuickServiceImpl.class);

    @Autowired
    private IDocumentService documentService;
    @Autowired
    private CustomDocumentEntityMapper customDocumentEntityMapper;

    @Override
    public FolderQuickEntity createQuick(long dirId) {
        LiankongUser user = SecurityUtils.getUser();
        // Assert.notNull throws IllegalArgumentException when there is no logged-in user.
        Assert.notNull(user, "获取用户信息失败！");

        DocumentEntity findDocumentEntiry = documentService.getByDocumentId(dirId);
        // A missing folder or a failed creator check returns null rather than throwing.
        if (ObjectUtils.isEmpty(findDocumentEntiry) || !documentService.checkCreater(findDocumentEntiry.getId(), user.getId())) {
            return null;
        }
        FolderQuickEntity findEntiry = loadQuick(dirId, user.getId());
        if (!ObjectUtils.isEmpty(findEntiry)) {
            throw new RuntimeException("快捷方式已存在!");
        }
        FolderQuickEntity newFolderQuick = new FolderQuickEntity();
        // The folder id comes from the loaded entity rather than from the dirId argument.
        newFolderQuick.setFolderId(findDocumentEntiry.getId())
                .setUserId(user.getId());
        save(newFolderQuick);
        return newFolderQuick;
    }

    @Override
    public FolderQuickEntity loadQuick(long dirId, long userId) {
        // getOne with a wrapper throws if more than one row matches this folder and user pair.
        return getOne(new LambdaQueryWrapper<FolderQuickEntity>().eq(FolderQuickEntity::getFolderId, dirId).eq(FolderQuickEntity::getUserId, userId));
    }

    @Override
    public List<DocumentEntity> loadAllQuick() {
        LiankongUser user = SecurityUtils.getUser();
        Assert.notNull(user, "获取用户信息失败！");
        // The join of shortcuts to documents is done by the custom mapper, keyed only by user id.
        return customDocumentEntityMapper.queryQuickFolder(user.getId());
    }

    @Override
    public boolean removeQuick(long dirId) {
        LiankongUser user = SecurityUtils.getUser();
        Assert.notNull(user, "获取用户信息失败！");
        // Returns true when at least one row was deleted. The folder itself is not checked, so an
        // unknown dirId simply returns false.
        return remove(new LambdaQueryWrapper<FolderQuickEntity>().eq(FolderQuickEntity::getFolderId, dirId).eq(FolderQuickEntity::getUserId, user.getId()));
    }
}
