/*
 * Keeps a per-user tree of document rows, folders and files, in the database through MyBatis-Plus;
 * each row names its parent by id, and top-level rows use parent id 0. Path methods (mkdir,
 * existDir) split a slash path with splitPath and walk it one segment at a time through
 * getDirItem, using the string "ROOT" for the top level and the segment index as the depth. Most
 * operations take the signed-in user from SecurityUtils and match rows by creator or owner id.
 * Reading a document goes through getReaderUrl: hasPermission decides access, callReader asks the
 * reader service for a URL, and a ReaderLogEntity row is written. Disk locations of stored content
 * are built from FileStoreProperties and the FilesEntity sign in getDocumentInfo and getOfdPath.
 */
package cn.synorix.liankong.document.service.impl;

import cn.synorix.liankong.api.document.form.SearchDocument;
import cn.synorix.liankong.api.document.model.DocumentInfo;
import cn.synorix.liankong.api.document.types.FileStateTypes;
import cn.synorix.liankong.api.reader.client.ReaderRestAPI;
import cn.synorix.liankong.api.reader.model.ReaderForm;
import cn.synorix.liankong.api.user.RemoteUpmsService;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.document.dto.SearchDocumentDto;
import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.entity.FilesEntity;
import cn.synorix.liankong.db.document.entity.ReaderLogEntity;
import cn.synorix.liankong.db.document.handler.Jsonb;
import cn.synorix.liankong.db.document.mapper.DocumentEntityMapper;
import cn.synorix.liankong.db.document.mapper.ReaderLogEntityMapper;
import cn.synorix.liankong.document.context.DocumentConstants.DocumentState;
import cn.synorix.liankong.document.context.DocumentConstants.DocumentType;
import cn.synorix.liankong.document.exception.DocumentException;
import cn.synorix.liankong.document.filestore.FileStore;
import cn.synorix.liankong.document.filestore.starter.FileStoreProperties;
import cn.synorix.liankong.document.service.IDocumentService;
import cn.synorix.liankong.document.service.IFileService;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.io.File;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件夹服务实现
 *
 */
@Service
public class DocumentServiceImpl extends ServiceImpl<DocumentEntityMapper, DocumentEntity> implements IDocumentService {

    /**
     * 文件服务接口
     */
    @Autowired
    private IFileService fileService;

    /**
     * Supplies the disk base directory and the converted-OFD directory used to build absolute
     * paths in getDocumentInfo and getOfdPath.
     */
    @Autowired
    private FileStoreProperties fileStoreProperties;

    /**
     * Remote reader service; it is called only from callReader.
     */
    @Autowired
    private ReaderRestAPI readerRestAPI;

    /**
     * Remote user service; hasPermission uses it to fetch the groups of a user who neither created
     * nor owns a document.
     */
    @Autowired
    private RemoteUpmsService remoteUpmsService;

    /**
     * getReaderUrl writes one log row per successful reader call, and getReaderLog pages those
     * rows back.
     */
    @Autowired
    private ReaderLogEntityMapper readerLogEntityMapper;

    /**
     * Used only by getOfdPath to check that stored content exists before a path is returned.
     */
    @Autowired
    private FileStore fileStore;

    @Override
    public DocumentEntity mkFile(long ownId, long createrId, Long parentId, Long fileId, MultipartFile file) {
        Assert.notNull(file, "无效的文件信息!");

        LiankongUser user = SecurityUtils.getUser();
        Assert.notNull(user, "获取用户信息失败！");
        Assert.state(user.getId().equals(createrId), "无效的上传者信息！");//上传者和当前身份不匹配
        if(checkCreater(parentId, user.getId())){}
        return null;
    }

    /**
     * 创建文件夹
     *
     * @param parentId 父级ID
     * @param name 名称
     * @param share 是否分享文件夹
     * @return 创建的文件夹
     */
    @Override
    public DocumentEntity mkDir(Long ownId, Long parentId, String name, boolean share) {
        // The current user is both the default owner, when ownId is null, and always the creator,
        // so the later name check and the saved row agree on who created it.
        LiankongUser user = SecurityUtils.getUser();
        Assert.notNull(user, "获取用户信息失败！");

        // Passing a null suffix skips the suffix condition, so any entry of this name created by
        // the user under the same parent blocks the new folder, whether it is a file or a folder.
        DocumentEntity newDocumentEntiry = findDocumentByName(Optional.ofNullable(parentId).orElse(0L), name, null, user.getId());
        if (!ObjectUtils.isEmpty(newDocumentEntiry)) {
            throw new RuntimeException("文件名已存在!");
        }
        Jsonb jsonb = new Jsonb();
        jsonb.put("share", share);
        newDocumentEntiry = new DocumentEntity();
        // A null parent becomes 0, the top level. The chained setters run in order, so
        // getCreateDate already returns the new timestamp, and updateDate equals createDate.
        newDocumentEntiry
                .setCreateDate(LocalDateTime.now())
                .setParentId(Optional.ofNullable(parentId).orElse(0L))
                .setOwnTargetId(Optional.ofNullable(ownId).orElse(user.getId()))
                .setCreateTargetId(user.getId())
                .setName(name)
                .setType(DocumentType.DIR)
                .setState(DocumentState.ACTIVE)
                .setUpdateDate(newDocumentEntiry.getCreateDate())
                .setAttrs(jsonb);
        if (!save(newDocumentEntiry)) {
            throw new RuntimeException("创建文件夹失败!");
        }
        return newDocumentEntiry;
    }

    /**
     * 确认文件夹是否归属createId
     *
     * @param createId   创建者ID
     * @param documentId 文件ID
     * @return 文件夹
     */
    @Override
    public DocumentEntity findDocumentByCreater(long createId, long documentId) {
        // Both conditions must hold, so a record that exists but was created by someone else gives
        // null, the same as a missing id.
        return baseMapper.selectOne(new LambdaQueryWrapper<DocumentEntity>()
                .eq(DocumentEntity::getCreateTargetId, createId)
                .eq(DocumentEntity::getId, documentId)
        );
    }

    /**
     * 查询指定目录下是否存在指定名称的文件/文件夹
     *
     * @param parentId 父节点ID
     * @param name     名称
     * @param suffix   扩展名 可为null
     * @return 文件/文件夹
     */
    @Override
    public DocumentEntity findDocumentByName(long parentId, String name, String suffix, Long userId) {
        // Matches on parent, name and creator. The owner id is not part of the match, so rows
        // created through mkdir/createDirItem, which set no creator, are not found here.
        LambdaQueryWrapper<DocumentEntity> queryWapper = new LambdaQueryWrapper<DocumentEntity>()
                .eq(DocumentEntity::getParentId, parentId)
                .eq(DocumentEntity::getName, name)
                .eq(DocumentEntity::getCreateTargetId, userId);//创建者
        if (!StringUtils.isEmpty(suffix)) {
            queryWapper.eq(DocumentEntity::getSuffix, suffix);
        }
        return baseMapper.selectOne(queryWapper);
    }


    /**
     * 判断当前用户是否具有parentId记录的操作权限
     *
     * @param parentId 父节点ID
     * @return parentId为空或其记录由当前用户创建时返回 true
     */
    @Override
    public boolean checkCreater(Long parentId, long userId) {
        // A null parent means the top level and passes. Otherwise, for example parentId 15 and
        // user 7, it passes only if row 15 was created by user 7.
        if (!ObjectUtils.isEmpty(parentId)) {
            DocumentEntity findParentEntry = findDocumentByCreater(userId, parentId);
            if (ObjectUtils.isEmpty(findParentEntry)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 目标位置是否存在同名文件
     *
     * @param parentId
     * @param fileName
     * @return true 存在, false 不存在
     */
    @Override
    public boolean checkFileExist(Long parentId, String fileName,Long userId) {
        Assert.state(!StringUtils.isEmpty(fileName), "非法的文件名!");
        // The split is at the last dot: "report.final.pdf" gives name "report.final" and suffix
        // "pdf", and "README" gives name "README" with an empty suffix, which is matched
        // literally.
        int splitIndex = fileName.lastIndexOf(".");
        String checkfileName = splitIndex < 0 ? fileName : fileName.substring(0, splitIndex);
        String checkfileSuffix = splitIndex < 0 ? "" : fileName.substring(splitIndex + 1);
        DocumentEntity documentEntity = baseMapper
                .selectOne(
                        new LambdaQueryWrapper<DocumentEntity>()
                                .eq(DocumentEntity::getParentId, parentId)
                                .eq(DocumentEntity::getName, checkfileName)
                                .eq(DocumentEntity::getSuffix, checkfileSuffix)
                                .eq(DocumentEntity::getCreateTargetId, userId)//创建者
                );
        return !ObjectUtils.isEmpty(documentEntity);
    }



    /**
     * 文件夹创建
     *
     * @param path   文件夹路径("/aa/bb/cc"
     * @param userId 所属人id
     */
    @Override
    @Transactional
    public void mkdir(String path, Long userId) {
        // Example: "/aa/bb" becomes ["aa","bb"]. Segment "aa" is looked up at depth 0 under the
        // top level, and its id (found or just created) becomes the parent when "bb" is looked up
        // at depth 1.
        String[] dirItems = splitPath(path);
        try {
            String parentId = "ROOT";
            for (int i = 0; i < dirItems.length; i++) {
                DocumentEntity dirItem = getDirItem(dirItems[i], i, parentId, userId);
                if (Objects.nonNull(dirItem)) {
                    parentId = dirItem.getId().toString();
                } else {
                    DocumentEntity newDocItem = createDirItem(dirItems[i], i, parentId, userId);
                    parentId = newDocItem.getId().toString();
                }
            }
        } catch (Exception e) {
            // Any failure during the walk, lookup or insert, leaves the method as a
            // DocumentException wrapping the cause.
            throw new DocumentException(e);
        }
    }

    /***
     * 文件夹移动
     * @param sourceDocument 当前操作节点
     * @param targetDocument 当前操作节点的元文件夹信息
     * @return true: 成功,false: 失败
     */
    @Override
    public boolean move(DocumentEntity sourceDocument, DocumentEntity targetDocument) {
        // Either argument null returns false without touching the database.
        if (!ObjectUtils.isEmpty(sourceDocument) && !ObjectUtils.isEmpty(targetDocument)) {
            //判断sourceDocument与targetDocument.id是否相等,若相等则为文件夹重命名行为
            if (sourceDocument.getId().equals(targetDocument.getId())) {
                // The same id on both sides means a rename: only the name is taken from
                // targetDocument. Otherwise targetDocument is the new parent and the name is
                // unchanged.
                sourceDocument.setName(targetDocument.getName());
            } else {
                sourceDocument.setParentId(targetDocument.getId());
            }
            // Success means exactly one row was updated. updateById writes the other non-null
            // fields of sourceDocument as well.
            return baseMapper.updateById(sourceDocument) == 1;
        }
        return false;
    }

    /**
     * 判断mjivfs中指定目录中是否包含指定的文件夹
     *
     * @param item     文件夹名称
     * @param depth    目录深度
     * @param parentId parentId
     * @param userId   用户id
     * @return 判断mjivfs中指定目录中是否包含指定的文件夹
     */
    @Override
    public Boolean existDirItem(String item, Integer depth, String parentId, Long userId) {
        return Objects.nonNull(getDirItem(item, depth, parentId, userId));
    }

    /**
     * 获取指定目录中的文件夹节点
     *
     * @param item     文件夹名称
     * @param depth    目录深度
     * @param parentId parentId
     * @param userId   用户id
     * @return 指定目录中的文件夹节点
     */
    @Override
    public DocumentEntity getDirItem(String item, Integer depth, String parentId, Long userId) {
        // The probe entity carries type DIR, name, owner, depth and parent id.
        // IDocumentService.getDocumentQuery turns it into the wrapper, and selectOne expects at
        // most one match.
        DocumentEntity query = new DocumentEntity();
        query.setType(DocumentType.DIR);
        query.setName(item);
        query.setOwnTargetId(userId);
        query.setDepth(depth);
        // "ROOT" stands for parent id 0. Any other value must be a decimal id, or Long.valueOf
        // throws NumberFormatException.
        query.setParentId("ROOT".equals(parentId) ? 0L : Long.valueOf(parentId));
        return baseMapper.selectOne(IDocumentService.getDocumentQuery(query));
    }

    /**
     * 判断mjivfs中全部目录中是否包含指定的文件夹
     *
     * @param dirName   文件夹名称
     * @param userId    所属人id
     * @return mjivfs中全部目录中是否包含指定的文件夹
     */
    @Override
    public DocumentEntity  getDirItem(String dirName, Long userId) {
        DocumentEntity query = new DocumentEntity();
        query.setType(DocumentType.DIR);
        query.setName(dirName);
        query.setOwnTargetId(userId);
        // Matches on name and owner only, in any folder and at any depth, so it finds a directory
        // of that name anywhere in the user's tree.
        return baseMapper.selectOne(new LambdaQueryWrapper<DocumentEntity>()
                .eq(DocumentEntity::getName, dirName)
                .eq(DocumentEntity::getOwnTargetId, userId));
    }

    /**
     * 创建文件夹并关联父目录
     *
     * @param item     节点
     * @param depth    层级深度
     * @param parentId 父目录id
     * @param userId   所属人id
     * @return 创建的文件夹节点
     */
    @Override
    public DocumentEntity createDirItem(String item, Integer depth, String parentId, Long userId) {
        // Unlike mkDir, this row gets no creator id, state, update date or attrs; only type, name,
        // owner, depth, parent and create date are set.
        DocumentEntity entity = new DocumentEntity();
        entity.setType(DocumentType.DIR);
        entity.setName(item);
        entity.setOwnTargetId(userId);
        entity.setDepth(depth);
        entity.setParentId("ROOT".equals(parentId) ? 0L : Long.valueOf(parentId));
        entity.setCreateDate(LocalDateTime.now());
        save(entity);
        return entity;
    }

    /**
     * 根据id获取文件夹
     *
     * @param documentId 文件ID
     * @return 文件夹
     */
    @Override
    public DocumentEntity getByDocumentId(long documentId) {
        return this.baseMapper.selectById(documentId);
    }

    /**
     * 根据documentId查询文件夹信息,支持多个id
     *
     * @param documentId 文件id列表
     * @return 文件夹信息
     */
    @Override
    public List<DocumentEntity> getByDocumentId(long... documentId) {
        // The ids go in boxed: a long[] would be taken as one value.
        return this.baseMapper.selectList(new LambdaQueryWrapper<DocumentEntity>()
                .in(DocumentEntity::getId, Arrays.stream(documentId).boxed().toArray()));
    }

    /**
     * 根据documentId查询文件夹信息,支持多个id
     *
     * @param documentId 文件id列表
     * @return 文件夹信息
     */
    @Override
    public Map<String, DocumentEntity> getByDocumentId(String... documentId) {
        // Keys are the ids as decimal strings. Ids with no row get no entry, and repeated ids
        // collapse into one key. A non-numeric id fails in Long::valueOf before the query runs.
        Map<String, DocumentEntity> documentIdMap = new HashMap<String, DocumentEntity>();
        this.baseMapper.selectList(new LambdaQueryWrapper<DocumentEntity>()
                .in(DocumentEntity::getId, Arrays.stream(documentId).map(Long::valueOf).toArray()))
                .forEach(documentEntity -> documentIdMap.put(documentEntity.getId().toString(), documentEntity));
        return documentIdMap;
    }

    /**
     * 判断当前路径是否存在
     *
     * @param path
     * @return
     */
    @Override
    public Boolean existDir(String path, Long userId) {
        //检查上级目录是否存在
        String parentId = "ROOT";
        // Same walk as mkdir, without creating anything: the first segment that is missing at its
        // depth and parent returns false.
        String[] dirItems = splitPath(path);
        for (int i = 0; i < dirItems.length; i++) {
            DocumentEntity dirItem = getDirItem(dirItems[i], i, parentId, userId);
            if (Objects.isNull(dirItem)) {
                return false;
            }
            parentId = dirItem.getId().toString();
        }
        return true;
    }

    /**
     * 删除目录或文件夹
     *
     * @param path   文件或文件夹路径
     * @param force  是否强制删除
     * @param userId 操作者id
     * @return 是否删除成功
     */
    @Override
    public Boolean removeDir(String path, Boolean force, Long userId) {
        return null;
    }


    /**
     * 根据文档id删除
     *
     * @param documentId 文件id
     * @return 是否删除成功
     */
    @Override
    public boolean remove(Long documentId, boolean force) {
        // Only rows created by the current user are removed. A missing row, or one created by
        // someone else, leads to no deletion, and the call still returns true.
        LiankongUser user = SecurityUtils.getUser();
        Assert.notNull(user, "获取用户信息失败！");
        // 查询当前用户下面是否有此操作的节点权限
        DocumentEntity documentEntity = findDocumentByCreater(user.getId(), documentId);
        if (ObjectUtils.isEmpty(documentEntity)) {
            // 说明节点没有当前用户操作权限
            return true;
        }
        // 判断当前节点数据是文件夹还是文件
        if (DocumentType.DIR != documentEntity.getType()) {
            // 说明不是文件夹
            baseMapper.deleteById(documentEntity.getId());
            // Any non-DIR row is a leaf and is removed by itself.
            return true;
        }
        // 当前是文件夹说明要进行往下递归删除
        recurrenceDelete(documentId);

        return true;
    }

    /**
     * 递归删除文件夹下的节点
     *
     * @param documentId
     */
    private void recurrenceDelete(Long documentId) {
        // 1.删除当前节点
        super.removeById(documentId);
        // The current row is removed first, then its children are found by parent id. Children
        // still point to the removed id, so the lookup still finds them, and each subtree is
        // cleared the same way.
        List<DocumentEntity> list = super.list(new LambdaQueryWrapper<DocumentEntity>()
                .select(DocumentEntity::getId)
                .eq(DocumentEntity::getParentId, documentId));
        // 判断是否还有数据节点
        if (ObjectUtils.isEmpty(list)) {
            // 说明此文件夹下的节点都删除了
            return;
        }
        // 说明节点下还有节点。并排往下递归
        list.parallelStream().forEach(entity -> recurrenceDelete(entity.getId()));

    }

    /**
     * 将路径分割为数组
     *
     * @param path 文件路径
     * @return [ ]
     */
    private static String[] splitPath(String path) {
        // Only one leading slash is removed; "//aa" still yields an empty first segment.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // Backslashes become slashes, so "aa\bb" and "aa/bb" split the same way.
        if (path.indexOf("\\") > -1) {
            path = path.replaceAll("\\\\", "/");
        }
        // String.split drops trailing empty strings, so "aa/bb/" gives ["aa","bb"], but "aa//bb"
        // keeps an empty middle segment, and an empty path gives one empty segment.
        return path.split("/");
    }

    /**
     * 目录展开列表
     *
     * @param parentId 父节点ID, 没传则为顶级
     */
    @Override
    public List<DocumentEntity> getChildrenEntity(Long parentId) {
        LiankongUser user = SecurityUtils.getUser();
        QueryWrapper<DocumentEntity> query = new QueryWrapper();
        // A null parent lists the top level, parent id 0.
        query.eq("parent_id", Optional.ofNullable(parentId).orElse(0L));
        if (user != null) {
            // For a signed-in user, a row is shown if the user created it or its jsonb attrs
            // contain a "bumen" key (PostgreSQL ->> text extraction). Without a user, the
            // ownership filter is skipped.
            query.and(wrapper -> wrapper.eq("create_target_id", user.getId())
                    .or().isNotNull("attrs ->> 'bumen'::text"));
        }
        // Rows are grouped by type first, and within each type the newest come first.
        query.orderByAsc("type");
        query.orderByDesc("create_date");
        return this.baseMapper.selectList(query);
    }

    /**
     * 查询分享给用户的目录展开列表
     *
     * @param parentId
     * @return
     */
    @Override
    public List<DocumentEntity> getShareChildrenEntity(Long parentId) {
        // No user condition is applied; every child of the parent is returned in the same order as
        // getChildrenEntity.
        LambdaQueryWrapper<DocumentEntity> query = Wrappers.lambdaQuery(DocumentEntity.class)
                .eq(DocumentEntity::getParentId, parentId)
                .orderByAsc(DocumentEntity::getType)
                .orderByDesc(DocumentEntity::getCreateDate);
        return this.baseMapper.selectList(query);
    }

    /**
     * 搜索用户群组下文件
     *
     * @param roleMiji 密级
     * @param groupIdS 用户组id字符串
     * @return 文件列表
     */
    @Override
    public List<SearchDocumentDto> searchUserGroupDocument(String roleMiji, String groupIdS) {
        return this.baseMapper.searchUserGroupDocument(roleMiji, groupIdS);
    }

    /**
     * 搜索用户个人用户下文件
     *
     * @param userId 用户id
     * @return 文件列表
     */
    @Override
    public List<SearchDocumentDto> searchUserDocument(Long userId) {
        return this.baseMapper.searchUserDocument(userId);
    }

    /**
     * 根据文档id获取文档
     *
     * @param documentId
     * @return
     */
    @Override
    public DocumentInfo getDocumentInfo(Long documentId) {
        // Only ACTIVE rows count; any other state fails the assertion with the "deleted" message,
        // as a missing row does.
        DocumentEntity documentEntity = baseMapper.selectOne(new LambdaQueryWrapper<DocumentEntity>()
                .eq(DocumentEntity::getId, documentId)
                .eq(DocumentEntity::getState, DocumentState.ACTIVE));
        Assert.notNull(documentEntity, "文件已删除");
        DocumentInfo document = new DocumentInfo();
        BeanUtils.copyProperties(documentEntity, document);
        // The attrs are copied into a fresh HashMap, so changes made through the returned
        // DocumentInfo do not reach the entity's Jsonb.
        Map<String, Object> attrs = new HashMap<>();
        if (documentEntity.getAttrs() != null) {
            attrs.putAll(documentEntity.getAttrs());
        }
        document.setAttrs(attrs);
        // Folders and other rows without a fileId get no path. A file row needs its FilesEntity in
        // Saved state, or the assertion fails.
        if (documentEntity.getFileId() != null) {
            FilesEntity file = fileService.getOne(new LambdaQueryWrapper<FilesEntity>()
                    .eq(FilesEntity::getId, documentEntity.getFileId())
                    .eq(FilesEntity::getState, FileStateTypes.Saved.getValue()));
            Assert.notNull(file, "文件不完整");
            // Example: base dir "/data", sign "ab12" and suffix "pdf" give "/data/ab12.pdf" on a
            // system whose separator is "/".
            String filePath = fileStoreProperties.getDisk().getBaseDir() +
                    File.separator +
                    file.getSign() +
                    "." +
                    documentEntity.getSuffix();
            document.setPath(filePath);
        }
        return document;
    }

    /**
     * 获取阅读器地址
     *
     * @param documentId 文件id
     * @return 阅读器地址
     */
    @Override
    public String getReaderUrl(Long documentId) {
        DocumentEntity documentEntity = baseMapper.selectById(documentId);
        Assert.notNull(documentEntity, "文件已删除");
        LiankongUser user = SecurityUtils.getUser();
        Long userId = user.getId();
        // Access is checked before the reader service is called, and the log row below is written
        // only after callReader returns a URL.
        Assert.isTrue(this.hasPermission(userId, documentEntity), "无权限阅读");
        String readerUrl = this.callReader(userId, documentId);

        //保存日志
        ReaderLogEntity log = new ReaderLogEntity()
                .setUserId(userId)
                .setUserName(user.getUsername())
                .setPhone(user.getPhoneNumber())
                .setDocumentId(documentId)
                .setDocumentName(documentEntity.getName())
                .setCreateDate(LocalDateTime.now());
        readerLogEntityMapper.insert(log);
        return readerUrl;
    }

    /**
     * 重命名文档
     *
     * @param id      文档id
     * @param newName 新名称
     */
    @Override
    public void rename(Long id, String newName) {
        // Name clashes are checked before the permission check, so a caller without rights may
        // still get a clash error.
        Long userId = SecurityUtils.getUser().getId();
        DocumentEntity documentEntity = baseMapper.selectById(id);
        Assert.notNull(documentEntity, "无效的文档或目录");
        Long parentId = documentEntity.getParentId();
        if (documentEntity.getType().equals(DocumentType.DIR)) {
            // For a folder, any entry of the new name created by the user under the same parent
            // counts as a clash, whatever its type or suffix.
            DocumentEntity eqNameDir = baseMapper.selectOne(new LambdaQueryWrapper<DocumentEntity>()
                    .eq(DocumentEntity::getParentId, parentId)
                    .eq(DocumentEntity::getName, newName)
                    .eq(DocumentEntity::getCreateTargetId, userId));
            if (eqNameDir != null) {
                throw new DocumentException("当前目录已存在同名文件夹");
            }
        } else {
            String suffix = documentEntity.getSuffix();
            // The old suffix is kept: renaming to "draft" with suffix "docx" checks "draft.docx".
            // checkFileExist splits at the last dot, so a name such as "a.b" still maps back to
            // name "a.b" and suffix "docx".
            String fileName = newName + "." + suffix;
            if (checkFileExist(parentId, fileName, userId)) {
                throw new DocumentException("当前目录已存在同名文件");
            }
        }
        // Either the creator or the owner may rename.
        if (!userId.equals(documentEntity.getCreateTargetId()) && !userId.equals(documentEntity.getOwnTargetId())) {
            throw new DocumentException("无权限重命名");
        }

        documentEntity.setName(newName);
        baseMapper.updateById(documentEntity);
    }

    /**
     * 用户是否有查看当前文档权限
     *
     * @param userId 用户id
     * @param doc    文档信息
     * @return 是否有查看当前文档权限 true:有权限, false:无权限
     */
    private boolean hasPermission(Long userId, DocumentEntity doc) {
        //如果当前文档是自己的 则直接返回true
        if (userId.equals(doc.getCreateTargetId()) || userId.equals(doc.getOwnTargetId())) {
            // The creator or owner always has access, before any attribute or remote check.
            return true;
        }
        Jsonb attrs = doc.getAttrs();
        // The "bumen" attribute holds the department group id. Without it, access is refused to
        // anyone who is neither creator nor owner.
        Object departmentId = attrs.get("bumen");
        //部门id为空,则为分享文档
        if (departmentId == null) {
            return false;
        }
        Response<List<GroupModel>> groupList = remoteUpmsService.getGroupList(userId);
        List<Long> groupIds = null;
        // Group ids are collected only when the remote call reports VALUE_OK and returns a
        // non-empty list; otherwise groupIds stays null and access is refused below.
        if (groupList.getCode() == ResponseBuilder.VALUE_OK) {
            List<GroupModel> data = groupList.getData();
            if (!CollectionUtils.isEmpty(data)) {
                groupIds = data.stream().map(GroupModel::getId).collect(Collectors.toList());
            }
        }
        //用户为所在部门
        if (!CollectionUtils.isEmpty(groupIds) && groupIds.contains(departmentId)) {
            Object miji = attrs.get("miji");
            if (ObjectUtils.isEmpty(miji)) {
                //未设置密级文档 直接返回true
                return true;
            }
            //设置密级文档 判断用户是否有权限查看
            String roleMiji = "";
            // The first role whose name starts with "MJ_" is the user's level. Example: miji
            // "MJ_2" and roles ["ADMIN","MJ_2"] give access. With no such role, roleMiji stays ""
            // and never equals a non-empty miji.
            List<String> roleNames = SecurityUtils.getRoleNames();
            Optional<String> mijiRole = roleNames.stream().filter(roleName -> roleName.startsWith("MJ_")).findFirst();
            if (mijiRole.isPresent()) {
                roleMiji = mijiRole.get();
            }
            return miji.equals(roleMiji);
        }

        return false;
    }


    /**
     * Asks the reader service for a link for this user and document with expiry "15m". A response
     * code other than 0 fails the assertion with the service's own "msg" as the message, and "url"
     * is returned otherwise.
     */
    private String callReader(Long userId, Long documentId) {
        ReaderForm readerForm = new ReaderForm();
        readerForm.setUserId(String.valueOf(userId));
        readerForm.setFileId(String.valueOf(documentId));
        readerForm.setExpires("15m");
        Map<String, Object> readerCheck = readerRestAPI.readUrl(readerForm);
        Assert.isTrue(((Integer) readerCheck.get("code")) == 0, (String) readerCheck.get("msg"));
        return (String) readerCheck.get("url");
    }

    /**
     * 查询用户最新分享列表
     *
     * @param searchDocument 查询条件
     * @return 用户分享列表
     */
    @Override
    public IPage<DocumentInfo> getUserShareList(SearchDocument searchDocument) {
        Long userId = searchDocument.getUserId();
        String name = searchDocument.getFileName();
        Integer pageNum = searchDocument.getPageNum();
        Integer pageSize = searchDocument.getPageSize();
        // The same page number and size are used for the mapped result page, so a caller sees the
        // requested paging echoed back.
        IPage<DocumentEntity> params = new Page<>(pageNum, pageSize);
        //分页查询
        IPage<DocumentEntity> documentEntityIPage = this.baseMapper.searchUserShareDocument(params, userId, name);
        IPage<DocumentInfo> documentInfoIPage = new Page<>(pageNum, pageSize);
        List<DocumentEntity> records = documentEntityIPage.getRecords();
        // When the page holds no rows, the result keeps no records and its total is never copied
        // over.
        if (records.size() != 0) {
            List<DocumentInfo> collect = records.stream().map(documentEntity -> {
                DocumentInfo document = new DocumentInfo();
                BeanUtils.copyProperties(documentEntity, document);
                Map<String, Object> attrs = new HashMap<>();
                if (documentEntity.getAttrs() != null) {
                    attrs.putAll(documentEntity.getAttrs());
                }
                document.setAttrs(attrs);
                return document;
            }).collect(Collectors.toList());
            documentInfoIPage.setRecords(collect);
            documentInfoIPage.setTotal(documentEntityIPage.getTotal());

        }
        return documentInfoIPage;
    }

    /**
     * 获取全部阅读日志 最新阅读放在最前面
     *
     * @param query 分页参数
     * @return 阅读日志
     */
    @Override
    public IPage<ReaderLogEntity> getReaderLog(BaseForm query) {
        IPage<ReaderLogEntity> page = new Page<>(query.getPageNum(), query.getPageSize());
        Long userId = SecurityUtils.getUser().getId();
        // Only the current user's rows are returned, and descending id order puts the newest log
        // first.
        LambdaQueryWrapper<ReaderLogEntity> lambda = Wrappers.lambdaQuery(ReaderLogEntity.class)
                .eq(ReaderLogEntity::getUserId, userId)
                .orderByDesc(ReaderLogEntity::getId);
        return readerLogEntityMapper.selectPage(page,lambda);
    }

    /**
     * 获取ofd格式文件的路径
     * 如果是ofd格式文件，则返回文件流的磁盘存储路径或是VFS存储路径
     * 如果不是ofd格式文件，则返回转换后的文件流的磁盘存储路径或是VFS存储路径
     * @param documentEntity       文档对象
     * @param isAbsolute 是否为绝对路径
     * @return 文件路径
     */
    @Override
    @SneakyThrows
    public String getOfdPath(DocumentEntity documentEntity, boolean isAbsolute) {
        String suffix = documentEntity.getSuffix();
        FilesEntity files = this.fileService.getById(documentEntity.getFileId());
        // An "ofd" suffix in any case means the stored file is already OFD and is checked under
        // its sign alone. Any other suffix needs a converted copy at "ofd/<sign>.ofd" in the
        // store, and both cases throw when the content is missing.
        if(suffix.equalsIgnoreCase("ofd")){
            boolean exists = this.fileStore.exists(files.getSign());
            if(!exists){
                throw new DocumentException("文件未找到");
            }
            // The absolute path is the disk base dir plus the sign, with no extension, and the
            // relative form is the bare sign.
            return isAbsolute ? fileStoreProperties.getDisk().getBaseDir() + File.separator + files.getSign() : files.getSign();
        }
        boolean exists = this.fileStore.exists("ofd" + File.separator + files.getSign() + "." + "ofd");
        if(!exists){
            throw new DocumentException("文件未找到");
        }
        // Example: sign "ab12" with separator "/" gives "<ofdPath>/ab12.ofd" when absolute, and
        // "/ofd/ab12.ofd" otherwise.
        return isAbsolute ? fileStoreProperties.getDisk().getOfdPath() + File.separator + files.getSign() + "." + "ofd"  : File.separator+"ofd"+File.separator + files.getSign() + "." + "ofd" ;
    }

    /**
     *
     * @param userId 用户id
     * @return 用户有关分享文档数量
     */
    @Override
    public int getUserShareDocumentCount(Long userId) {
        // The count comes wholly from the mapper's query for this user id.
        return this.baseMapper.getUserShareDocumentCount(userId);
    }


}
