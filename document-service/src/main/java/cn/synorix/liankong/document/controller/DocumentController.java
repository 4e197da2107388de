/*
 * REST endpoints under /document for looking up, listing, deleting and reading documents,
 * importing an OFD file into the layout database, counting the current user's documents and
 * running a keyword search over OFD page text. Most endpoints hand their work to IDocumentService,
 * wrap the result with ResponseBuilder, and turn caught exceptions into an error Response carrying
 * the exception message. The search endpoint combines three sources: the caller's groups from
 * RemoteUpmsService, the group and personal documents from IDocumentService, and the per-page text
 * rows from IOfdPagesService, which are then joined back to their documents.
 */
package cn.synorix.liankong.document.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.synorix.liankong.api.document.form.SearchDocument;
import cn.synorix.liankong.api.document.model.DocumentInfo;
import cn.synorix.liankong.api.document.model.SearchDocumentModel;
import cn.synorix.liankong.api.document.model.UserDocumentStatistics;
import cn.synorix.liankong.api.user.RemoteUpmsService;
import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.document.dto.SearchDocumentDto;
import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.entity.OfdPagesEntity;
import cn.synorix.liankong.db.document.entity.ReaderLogEntity;
import cn.synorix.liankong.document.context.DocumentConstants.DocumentType;
import cn.synorix.liankong.document.filestore.starter.FileStoreProperties;
import cn.synorix.liankong.document.service.IDocumentService;
import cn.synorix.liankong.document.service.IFileService;
import cn.synorix.liankong.document.service.IOfdDocumentService;
import cn.synorix.liankong.document.service.IOfdPagesService;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.web.BaseForm;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文档有关控制器
 */
@RestController
@RequestMapping("/document")
@Api(value = "document", tags = "文档模块")
public class DocumentController {

    private static final Logger log = LoggerFactory.getLogger(DocumentController.class);

    @Autowired
    private IDocumentService documentService;

    @Autowired
    private IOfdDocumentService ofdDocumentService;

    /**
     * Remote user service; the search uses it for the caller's groups and list() uses it to turn a
     * username into a user id.
     */
    @Autowired
    private RemoteUpmsService remoteUpmsService;

    /**
     * Holds the extracted text of each OFD page, keyed by file id and page number, which the
     * search matches with LIKE.
     */
    @Autowired
    private IOfdPagesService ofdPagesService;

    @Autowired
    private IFileService fileService;

    @Autowired
    private FileStoreProperties fileStoreProperties;


    @ApiOperation("根据文档ID查询文档信息")
    @RequestMapping(value = "/{documentId}", method = RequestMethod.GET)
    public Response<DocumentEntity> findDocument(@PathVariable("documentId") Long documentId) {
        try {
            // Any exception from the lookup is caught and returned as an error Response holding
            // its message rather than propagating.
            DocumentEntity documentEntity = documentService.getByDocumentId(documentId);
            return ResponseBuilder.ok(documentEntity).build();
        } catch (Exception ex) {
            return ResponseBuilder.error(ex.getMessage()).build();
        }
    }

    @ApiOperation("根据多个文档ID查询文档列表")
    @RequestMapping(value = "/ids", method = RequestMethod.POST)
    public Response<DocumentEntity> findDocument(@RequestParam("ids") long[] documentIds) {
        try {
            // Batch lookup bound from the "ids" request parameter into a primitive array, with the
            // same catch-to-error handling as the single-id lookup.
            List<DocumentEntity> documentEntity = documentService.getByDocumentId(documentIds);
            return ResponseBuilder.ok(documentEntity).build();
        } catch (Exception ex) {
            return ResponseBuilder.error(ex.getMessage()).build();
        }
    }

    @ApiOperation("根据多个文档ID查询文档列表")
    @RequestMapping(value = "/documentList", method = RequestMethod.POST)
    public Response<DocumentEntity> documentList(@RequestBody List<Long> documentIds) {
        // There is no try block here, so an exception from listByIds reaches the framework instead
        // of becoming an error Response.
        List<DocumentEntity> documentEntity = documentService.listByIds(documentIds);
        return ResponseBuilder.ok(documentEntity).build();
    }

    @ApiOperation("根据文档ID删除文档")
    @RequestMapping(value = "/{documentId}", method = RequestMethod.DELETE)
    public Response<Boolean> removeDocument(@PathVariable("documentId") Long documentId) {
        try {
            boolean removeRet = documentService.remove(documentId, true);
            return ResponseBuilder.ok(removeRet).build();
        } catch (Exception ex) {
            return ResponseBuilder.error(ex.getMessage()).build();
        }
    }

    @RequestMapping(value = "/dbserver/ofd/import", method = RequestMethod.POST)
    @ApiOperation("导入文档到版式数据库")
    public Response<Long> importDocumentToDB(String path) {
        try {
            // With no binding annotation, path is bound by name from the request parameters; the
            // id returned by the import is sent back to the caller.
            Long id = ofdDocumentService.importOfdToDBService(path);

            return ResponseBuilder.ok(id).build();
        } catch (Exception ex) {
            return ResponseBuilder.error(ex.getMessage()).build();
        }
    }

    @RequestMapping(value = "/ofd/path/{id}", method = RequestMethod.GET)
    @ApiOperation("根据文档ID获取文档路径")
    @Inner
    public Response getDocumentDownloadOFDPath(@PathVariable("id") Long id) {
        try {
            DocumentEntity documentEntity = documentService.getByDocumentId(id);
            // Assert.notNull throws IllegalArgumentException for a missing document, and the catch
            // below turns that into an error Response carrying the assert message.
            Assert.notNull(documentEntity, "文件存在");
            String ofdPath = documentService.getOfdPath(documentEntity, true);

            log.info("[ofdPath:]{}", ofdPath);
            return ResponseBuilder.ok(ofdPath).build();
        } catch (Exception ex) {
            return ResponseBuilder.error(ex.getMessage()).build();
        }
    }

    @RequestMapping(value = "/search", method = RequestMethod.POST)
    @ApiOperation("分页查询文档列表")
    public Response<IPage<SearchDocumentModel>> searchDocument(@RequestBody SearchDocument searchDocument) {

        // The current user must be present in the security context; the id scopes both the group
        // lookup and the personal-document lookup.
        Long userId = SecurityUtils.getUser().getId();


        String roleMiji = "";
        List<String> roleNames = SecurityUtils.getRoleNames();
        // Takes the first role name starting with "MJ_", so the order of getRoleNames decides
        // which one wins when there are several; with none, roleMiji stays empty and is passed on
        // as is.
        Optional<String> mijiRole = roleNames.stream().filter(roleName -> roleName.startsWith("MJ_")).findFirst();
        if (mijiRole.isPresent()) {
            roleMiji = mijiRole.get();
        }
        String text = searchDocument.getText();

        // A blank keyword is rejected before any remote or database call is made.
        if (StrUtil.isBlank(text)) {
            return ResponseBuilder.error("请输入搜索关键词").build();
        }

        Response<List<GroupModel>> groupList = remoteUpmsService.getGroupList(userId);
        List<SearchDocumentDto> userAllDocuments = new ArrayList<>();
        List<GroupModel> userGroupList = new ArrayList<>();
        // Group documents are gathered only when the remote call returns VALUE_OK with a non-empty
        // list; otherwise only the user's own documents are searched. userGroupList is kept so
        // group names can be filled in later.
        if (groupList.getCode() == ResponseBuilder.VALUE_OK) {
            List<GroupModel> data = groupList.getData();
            if (CollectionUtil.isNotEmpty(data)) {
                userGroupList.addAll(data);
                List<Long> groupIds = data.stream().map(GroupModel::getId).collect(Collectors.toList());
                // Group ids are joined into one comma-separated string, for example [3, 7] becomes
                // "3,7".
                String groupIdS = CollUtil.join(groupIds, ",");
                List<SearchDocumentDto> goupdocuments = documentService.searchUserGroupDocument(roleMiji,groupIdS);
                if (CollectionUtil.isNotEmpty(goupdocuments)) {
                    userAllDocuments.addAll(goupdocuments);
                }
            }
        }

        // Personal documents are appended after the group documents, so if both hold the same OFD
        // id, the group entry is the one findFirst picks during mapping.
        List<SearchDocumentDto> userDocuments = documentService.searchUserDocument(userId);
        if (CollectionUtil.isNotEmpty(userDocuments)) {
            userAllDocuments.addAll(userDocuments);
        }
        // Built up front so every early return yields an empty page that keeps the requested page
        // number and size.
        IPage<SearchDocumentModel> pagesEntityIPage = new Page<>(searchDocument.getPageNum(), searchDocument.getPageSize());

        if (CollectionUtil.isEmpty(userAllDocuments)) {
            return ResponseBuilder.ok(pagesEntityIPage).build();
        }

        // Only documents with an OFD id can match page text; distinct keeps each id once in the IN
        // list.
        List<Long> fileOfdIds = userAllDocuments.stream().filter(document -> document.getOfdId() != null).map(SearchDocumentDto::getOfdId).distinct().collect(Collectors.toList());


        // Pagination applies to matching page rows, not to documents: a document with the keyword
        // on three pages gives three results, and the total counts pages.
        IPage<OfdPagesEntity> pageParams = new Page<>(searchDocument.getPageNum(), searchDocument.getPageSize());
        if (CollectionUtil.isEmpty(fileOfdIds)) {
            return ResponseBuilder.ok(pagesEntityIPage).build();
        }

        // The keyword is matched anywhere in the page text, and only files reachable by the user
        // through groups or ownership are included.
        LambdaQueryWrapper<OfdPagesEntity> queryWrapper = Wrappers.<OfdPagesEntity>query().lambda()
                .like(OfdPagesEntity::getTextcontent, text)
                .in(OfdPagesEntity::getFileid, fileOfdIds);
        IPage<OfdPagesEntity> page = ofdPagesService.page(pageParams, queryWrapper);
        List<OfdPagesEntity> records = page.getRecords();


        //如果ofd页数是0
        if (records.size() == 0) {
            return ResponseBuilder.ok(pagesEntityIPage).build();
        }


        List<SearchDocumentModel> searchCollect = records.stream().map(ofdPagesEntity -> {
            SearchDocumentModel searchDocumentModel = new SearchDocumentModel();
            Long fileid = ofdPagesEntity.getFileid();
            // A matching DTO always exists, because every file id in the IN list was taken from
            // userAllDocuments.
            Optional<SearchDocumentDto> first = userAllDocuments.stream().filter(searchDocumentDto -> {
                Long ofdId = searchDocumentDto.getOfdId();
                if (ofdId != null) {
                    return ofdId.equals(fileid);
                }
                return false;
            }).findFirst();
            first.ifPresent(searchDocumentDto -> {
                // Group fields are set only for DTOs with a group id; organization and group names
                // are set only when that group is in the list returned by the remote service.
                if (searchDocumentDto.getGroupId() != null) {
                    Long groupId = searchDocumentDto.getGroupId();
                    searchDocumentModel.setGroupId(groupId);
                    Optional<GroupModel> groupInfo = userGroupList.stream().filter(groupModel -> groupModel.getId().equals(groupId)).findFirst();
                    groupInfo.ifPresent(groupModel -> {
                        String organizationName = groupModel.getOrganizationName();
                        Integer organizationId = groupModel.getOrganizationId();
                        String name = groupModel.getName();
                        searchDocumentModel.setOrganizationName(organizationName);
                        searchDocumentModel.setOrganizationId(organizationId);
                        searchDocumentModel.setGroupName(name);
                    });
                }
                searchDocumentModel.setPageNum(ofdPagesEntity.getPagenum());
                searchDocumentModel.setDocumentId(searchDocumentDto.getId());
                searchDocumentModel.setTitle(searchDocumentDto.getName());
                searchDocumentModel.setFileId(searchDocumentDto.getFileId());
                // The snippet is cut around the first occurrence of the keyword in this page's
                // text.
                searchDocumentModel.setTextContent(textContentHandle(ofdPagesEntity.getTextcontent(),text));
            });
            return searchDocumentModel;
        }).collect(Collectors.toList());
        pagesEntityIPage.setRecords(searchCollect);
        // The total comes from the page-row query, so it matches the number of page hits and not
        // the number of distinct documents.
        pagesEntityIPage.setTotal(page.getTotal());


        return ResponseBuilder.ok(pagesEntityIPage).build();
    }



    // 截取关键词前后各30个字符作为摘要
    private String textContentHandle(String textcontent,String text){

        StringBuilder stringBuffer = new StringBuilder();
        // Example: 100-character text, keyword "abc" at index 50, giving a 30-character prefix
        // (20..50) and a suffix (50..83) made of the keyword plus 30 characters, 63 characters in
        // all.
        int index = textcontent.indexOf(text);

        int textLength = text.length();

        int length = textcontent.length();
        // When the keyword starts within the first 30 characters, for example index 10, the prefix
        // runs from the start, 0..10.
        if (index > 30) {
            stringBuffer.append(StringUtils.substring(textcontent,index-30,index));
        }else{
            stringBuffer.append(StringUtils.substring(textcontent,0,index));
        }
        // When keyword plus 30 characters would pass the end, for example index 80 in 100
        // characters (80+3+30=113), the suffix runs only to the end, 80..100.
        if(index+textLength+30>length){
            stringBuffer.append(StringUtils.substring(textcontent,index,length));
        }else {
            stringBuffer.append(StringUtils.substring(textcontent,index,index+textLength+30));
        }

        return stringBuffer.toString();
    }

    @ApiOperation("根据文档获取文档信息")
    @RequestMapping(value = "/{documentId}/info", method = RequestMethod.GET)
    @Inner
    public Response<DocumentInfo> documentInfo(@PathVariable("documentId") Long documentId) {
        try {
            // Each exception is caught and returned as an error Response with its message.
            DocumentInfo documentInfo = documentService.getDocumentInfo(documentId);
            return ResponseBuilder.ok(documentInfo).build();
        } catch (Exception ex) {
            return ResponseBuilder.error(ex.getMessage()).build();
        }
    }

    @ApiOperation("统计查询")
    @RequestMapping(value = "/user/statistics", method = RequestMethod.GET)
    public Response<UserDocumentStatistics> userStatistics() {
        try {
            Long userId = SecurityUtils.getUser().getId();
            // The first count is documents the user created whose type is FILE.
            LambdaQueryWrapper<DocumentEntity> queryWrapper = Wrappers.<DocumentEntity>query().lambda()
                    .eq(DocumentEntity::getCreateTargetId, userId)
                    .eq(DocumentEntity::getType, DocumentType.FILE);
            UserDocumentStatistics userDocumentStatistics = new UserDocumentStatistics();

            int count = documentService.count(queryWrapper);
            userDocumentStatistics.setUserUploadCount(count);

            // or() is added to the same wrapper after the first count, so the next count uses
            // (creator = user AND type = FILE) OR owner = user; moving this line above the first
            // count would change the upload count too.
            queryWrapper.or().eq(DocumentEntity::getOwnTargetId, userId);
            // The share count comes from a separate service query and does not use this wrapper.
            int shareCount = documentService.getUserShareDocumentCount(userId);
            userDocumentStatistics.setUserShareCount(shareCount);

            int total = documentService.count(queryWrapper);
            userDocumentStatistics.setCount(total);
            return ResponseBuilder.ok(userDocumentStatistics).build();
        } catch (Exception ex) {
            return ResponseBuilder.error(ex.getMessage()).build();
        }
    }

    @ApiOperation("文档阅读")
    @RequestMapping(value = "/{documentId}/reader", method = RequestMethod.GET)
    public Response<String> documentReader(@PathVariable("documentId") Long documentId) {
        // No try block, so a failure in getReaderUrl propagates to the framework.
        String readerUrl = documentService.getReaderUrl(documentId);
        return ResponseBuilder.ok(readerUrl).build();
    }


    @ApiOperation("分页搜索文档信息")
    @RequestMapping(value = "/list", method = RequestMethod.POST)
    public Response<DocumentInfo> list(@RequestBody SearchDocument searchDocument) {

        // Newest first, by descending id.
        LambdaQueryWrapper<DocumentEntity> lambda = Wrappers.<DocumentEntity>query().lambda()
                .orderByDesc(DocumentEntity::getId);


        // pageNum and pageSize are unboxed into the Page constructor, so a null value throws
        // NullPointerException.
        Integer pageNum = searchDocument.getPageNum();
        Integer pageSize = searchDocument.getPageSize();
        String name = searchDocument.getName();

        String username = searchDocument.getUsername();

        if (StrUtil.isNotBlank(username)) {
            // When the username resolves to no user, the filter is left off and the listing covers
            // all documents.
            Response<UserInfo> userInfoByUserName = remoteUpmsService.getUserInfoByUserName(username);
            if (userInfoByUserName.getData() != null) {
                UserModel user = userInfoByUserName.getData().getUser();
                Long id = user.getId();
                // Nesting the OR inside and(...) wraps it in parentheses, so a name filter added
                // later applies to both owner and creator matches.
                lambda.and(wrapper -> wrapper.eq(DocumentEntity::getOwnTargetId, id).or().eq(DocumentEntity::getCreateTargetId, id));
            }
        }

        if (StrUtil.isNotBlank(name)) {
            lambda.like(DocumentEntity::getName, name);
        }


        IPage<DocumentEntity> params = new Page<DocumentEntity>(pageNum, pageSize);


        IPage<DocumentEntity> page = documentService.page(params, lambda);
        IPage<DocumentInfo> documentInfoIPage = new Page<>(pageNum, pageSize);

        List<DocumentEntity> records = page.getRecords();


        // A null record list returns an empty page with the requested paging and no total.
        if (records == null) {
            return ResponseBuilder.ok(documentInfoIPage).build();
        }
        List<DocumentInfo> documentInfos = records.stream().map(documentEntity -> {
            DocumentInfo document = new DocumentInfo();
            // Same-named properties are copied; attrs is then replaced with a new HashMap, so the
            // response never holds a null attrs map.
            BeanUtils.copyProperties(documentEntity, document);

            Map<String, Object> attrs = new HashMap<>();
            if (documentEntity.getAttrs() != null) {
                attrs.putAll(documentEntity.getAttrs());
            }

            document.setAttrs(attrs);
            return document;
        }).collect(Collectors.toList());


        documentInfoIPage.setRecords(documentInfos);
        documentInfoIPage.setTotal(page.getTotal());
        return ResponseBuilder.ok(documentInfoIPage).build();
    }

    @ApiOperation("查询用户的文档信息")
    @RequestMapping(value = "/user/share", method = RequestMethod.POST)
    public Response<DocumentInfo> userDocument(@RequestBody SearchDocument searchDocument) {
        // Paging, filtering and mapping for the share list all happen in the service.
        IPage<DocumentInfo> documentInfoIPage = documentService.getUserShareList(searchDocument);
        return ResponseBuilder.ok(documentInfoIPage).build();
    }

    @ApiOperation("分页查询阅读记录")
    @PostMapping("/reader/log")
    public Response<DocumentInfo> userDocument(@RequestBody BaseForm baseForm) {
        // ResponseBuilder.page wraps the reader-log page, which the service builds from the
        // BaseForm paging fields.
        IPage<ReaderLogEntity> page = documentService.getReaderLog(baseForm);
        return ResponseBuilder.page(page).build();
    }
}
