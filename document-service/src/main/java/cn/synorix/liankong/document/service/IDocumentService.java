package cn.synorix.liankong.document.service;

import cn.synorix.liankong.api.document.form.SearchDocument;
import cn.synorix.liankong.api.document.model.DocumentInfo;
import cn.synorix.liankong.db.document.dto.SearchDocumentDto;
import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.entity.ReaderLogEntity;
import cn.synorix.liankong.document.context.QueryWrapperBuilder;
import cn.synorix.liankong.web.BaseForm;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 文档 服务类
 * </p>
 *
 */
public interface IDocumentService extends IService<DocumentEntity> {

	Properties props = new Properties() {
		{
			setProperty("id", "id");
			setProperty("documentId", "document_id");
			setProperty("name", "name");
			setProperty("type", "type");
			setProperty("suffix", "suffix");
			setProperty("size", "size");
			setProperty("createDate", "create_data");
			setProperty("userId", "user_id");
			setProperty("parentId", "parent_id");
			setProperty("ownTargetId", "own_target_id");
			setProperty("depth", "depth");
			setProperty("fileId", "file_id");
			setProperty("state", "state");
		}
	};

    DocumentEntity mkFile(long ownId, long createrId, Long parentId, Long fileId, MultipartFile file);

    DocumentEntity mkDir(Long ownId, Long parentId, String dirName, boolean share);

    /**
     * 根据用户id和文件夹id查询
     * @param userId
     * @param documentId
     * @return
     */
    DocumentEntity findDocumentByCreater(long userId, long documentId);

    DocumentEntity findDocumentByName(long parentId, String name, String suffix, Long userId);

    boolean checkCreater(Long id, long createrId);

    boolean checkFileExist(Long parentId, String filename, Long userId);

    /**
     * 创建文件夹
     *
     * @param path
     * @param userId
     */
    void mkdir(String path, Long userId);

    /**
     * 移动文件
     *
     * @param from
     * @param to
     * @return 移动后的文件的路径
     */
    boolean move(DocumentEntity from, DocumentEntity to);

    Boolean existDir(String path, Long userId);

    Boolean existDirItem(String dirname, Integer depth, String parentId, Long userId);

    /**
     * 获取文件夹下面相对于的类型（文件夹，文件）
     *
     * @param dirname
     * @param depth
     * @param parentId
     * @param userId
     * @return
     */
    DocumentEntity getDirItem(String dirname, Integer depth, String parentId, Long userId);

    /**
     * 获取文件夹下面相对于的类型（文件夹，文件）
     *
     * @param dirName
     * @param userId
     * @return
     */
    DocumentEntity getDirItem(String dirName, Long userId);

    /**
     * 在某个目录下创建某个子目录或者文件
     *
     * @param name
     * @param depth
     * @param parentId
     * @param userId
     * @return
     */
    DocumentEntity createDirItem(String name, Integer depth, String parentId, Long userId);

    /**
     * 通过id获取目录信息
     *
     * @param dirId
     * @return
     */
    DocumentEntity getByDocumentId(long dirId);

    /**
     * 通过文档的id获取文档或者目录的信息
     *
     * @param id
     * @return
     */
    List<DocumentEntity> getByDocumentId(long... id);

    /**
     * 通过文档的id获取文档或者目录的信息
     *
     * @param ids
     * @return
     */
    Map<String, DocumentEntity> getByDocumentId(String... ids);

    /**
     * 删除文件夹
     *
     * @param path
     * @param force
     * @param userId
     * @return
     */
    Boolean removeDir(String path, Boolean force, Long userId);

    /**
     * 删除（文件或者文件夹）
     *
     * @param documentId
     * @param isFile
     * @return
     */
    boolean remove(Long documentId, boolean isFile);

    /**
     * 获取childen目录
     * @return
     */
    List<DocumentEntity> getChildrenEntity(Long parentId);

    List<DocumentEntity> getShareChildrenEntity(Long shareDirId);

    /**
     * 通过DocumentEntity对象创建查询条件
     *
     * @param document
     * @return
     */
    @Deprecated
    static QueryWrapper<DocumentEntity> getDocumentQuery(DocumentEntity document) {
        return new QueryWrapperBuilder<DocumentEntity>().build(document, new QueryWrapper<>(), props);
    }


    /**
     * 从文件组中查询关键字的内容
     * @param roleMiji
     * @param groupIdS
     * @return
     */
    List<SearchDocumentDto> searchUserGroupDocument(String roleMiji, String groupIdS);

    /**
     * 获取动态回复时对应的资源
     * @param userId
     * @return
     */
    List<SearchDocumentDto> searchUserDocument(Long userId);

    DocumentInfo getDocumentInfo(Long documentId);


    // 返回的是合并后的url路径
    String getReaderUrl(Long documentId);

    void rename(Long documentId, String newName);

    IPage<DocumentInfo> getUserShareList(SearchDocument form);

    IPage<ReaderLogEntity> getReaderLog(BaseForm form);

    /**
     * ofd注意误区(文件ofd格式)，需要进行封装解封
     */
    String getOfdPath(DocumentEntity documentEntity, boolean isAbsolute);

    int getUserShareDocumentCount(Long userId);
}
