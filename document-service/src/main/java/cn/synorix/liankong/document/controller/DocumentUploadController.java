/*
 * Runs a three-step upload handshake keyed by a random token held in the uploadKeys cache.
 * /upload/apply checks that the caller may write to the target folder and that the name is free,
 * then caches an UploadTask binding the user, folder and name under a new key. /upload/check, sent
 * with that key in the X-Upload-Key header, links the task to a file record found or created by
 * content signature. If that content is already saved, it creates the document at once; otherwise
 * it enriches the cached task and tells the client which offset to upload from. /upload then
 * streams the bytes and builds the document from the cached task, so it relies on check having run
 * first.
 */
package cn.synorix.liankong.document.controller;

import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;
import cn.synorix.liankong.api.document.form.CheckForm;
import cn.synorix.liankong.api.document.model.UploadTask;
import cn.synorix.liankong.api.document.types.FileStateTypes;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.common.security.util.SecurityUtils;
import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.entity.FilesEntity;
import cn.synorix.liankong.db.document.handler.Jsonb;
import cn.synorix.liankong.document.context.DocumentConstants.DocumentState;
import cn.synorix.liankong.document.context.DocumentConstants.DocumentType;
import cn.synorix.liankong.document.context.DocumentContext;
import cn.synorix.liankong.document.service.IDocumentService;
import cn.synorix.liankong.document.service.IDownloadInfoService;
import cn.synorix.liankong.document.service.IFileService;
import cn.synorix.liankong.utils.RandomUtils;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.Cache;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/document")
@Api(value = "documentUpload", tags = "文档上传")
public class DocumentUploadController {

    /**
     * Header carrying the token issued by uploadCheck; both later endpoints look up the task by
     * it.
     */
    private final static String UPLOAD_HEADER_KEY = "X-Upload-Key";

    /**
     * Task store shared by the three endpoints: uploadCheck and checkFile write entries, and
     * checkFile and upload read them.
     */
    @Autowired
    @Qualifier("uploadKeys")
    private Cache uploadKeysCache;

    @Autowired
    private IDocumentService documentService;

    @Autowired
    private IFileService fileService;

    @Autowired
    private IDownloadInfoService downloadInfoService;


    /**
     * Returns the key as data on success. When the name is taken or the creator check fails, it
     * returns an error response and caches nothing.
     */
    @ApiOperation("文档上传")
    @RequestMapping(value = "/upload/apply", method = RequestMethod.POST)
    public Response<String> uploadCheck(@RequestParam("parentId") Long parentId,@RequestParam("name") String fileName) {
        String uploadKey = null;
        int uploadKeyLength = 16;
        LiankongUser user = SecurityUtils.getUser();
        // Assert.notNull throws IllegalArgumentException, which GlobalExceptionHandler turns into
        // an error response.
        Assert.notNull(user, "获取用户信息失败！");

        // A null or 0 parentId means the root, where only the duplicate-name check applies; the
        // trailing else binds to this outer if, not to the inner one.
        if (ObjectUtils.isEmpty(parentId) || parentId == 0L)
            if (documentService.checkFileExist(parentId, fileName, user.getId()))
                return ResponseBuilder.error("当前目录已存在同名文件!").build();
            else
                uploadKey = RandomUtils.getValue(uploadKeyLength);
        else {
            // Inside a folder, the caller must pass checkCreater for it and the name must be free;
            // both failures share one message.
            if (!documentService.checkCreater(parentId, user.getId())
                    || documentService.checkFileExist(parentId, fileName, user.getId()))
                return ResponseBuilder.error("操作权限校验失败!").build();

            uploadKey = RandomUtils.getValue(uploadKeyLength);
        }

        // The task stores parentId as given, so a root request keeps null or 0 as its documentId.
        uploadKeysCache.put(uploadKey, new UploadTask().setCreaterId(user.getId()).setDocumentId(parentId).setName(fileName));
        return ResponseBuilder.ok(uploadKey).build();
    }

    /**
     * Reply map: upload=false means there is nothing to send and the document was created here;
     * upload=true comes with start, the byte offset to resume from.
     */
    @ApiOperation("文件上传检查")
    @RequestMapping(value = "/upload/check", method = RequestMethod.POST)
    public Response checkFile(@RequestHeader(UPLOAD_HEADER_KEY) String uploadKey, @RequestBody CheckForm checkForm) throws JsonProcessingException {
        Assert.state(!StringUtils.isEmpty(uploadKey), "无效的验证信息！");
        // StringUtils.isEmpty on an object is true only for null or an empty string, so this
        // rejects a missing body; Assert.state throws IllegalStateException, which the generic
        // Exception handler takes.
        Assert.state(!StringUtils.isEmpty(checkForm), "无效的验证信息！");

        // An unknown or evicted key gives null, which the next check rejects, along with a task
        // that has no folder id or a form parentId that differs from the one approved at apply.
        UploadTask uploadTask = uploadKeysCache.get(uploadKey, UploadTask.class);
        //目录校验
        if (ObjectUtils.isEmpty(uploadTask)
                || ObjectUtils.isEmpty(uploadTask.getDocumentId())
                || !uploadTask.getDocumentId().equals(checkForm.getParentId()))
            return ResponseBuilder.error("无效的验证信息").build();

        LiankongUser user = SecurityUtils.getUser();
        Assert.notNull(user, "获取用户信息失败！");
        // Only the user who applied for the key may continue the upload.
        if (!user.getId().equals(uploadTask.getCreaterId()))
            return ResponseBuilder.error("无效的上传者信息！").build();

        // Files are deduplicated by signKey: a known signature reuses its record, so two uploads
        // of the same content share one file id.
        FilesEntity findFileEntity = fileService.findBySign(checkForm.getSignKey());
        if (ObjectUtils.isEmpty(findFileEntity)) {
            findFileEntity = new FilesEntity().setSize(checkForm.getSize()).setSign(checkForm.getSignKey());
            // createFileIndex is relied on to give the new entity the id and state read just
            // below.
            fileService.createFileIndex(findFileEntity);
        }

        Map<String,Object> result = new HashMap<>();
        result.put("upload",false);

        uploadTask.setFileId(findFileEntity.getId());
        uploadTask.setSize(findFileEntity.getSize());

        // For content not yet fully saved, the enriched task is put back under the same key so
        // upload can read fileId, sign, size and attrs; a record holding 4096 of 10000 bytes
        // returns start 4096.
        if (!findFileEntity.getState().equals(FileStateTypes.Saved.getValue())) {
            uploadTask.setUploadSize(findFileEntity.getUploadSize());
            uploadTask.setSign(findFileEntity.getSign());
            uploadTask.setAttrs(checkForm.getAttrs());
            uploadKeysCache.put(uploadKey, uploadTask);
            result.put("upload",true);
            result.put("start",uploadTask.getUploadSize());

            return ResponseBuilder.ok(result).build();
        }

        // Saved-content path: the document row is created here with no byte transfer, in the same
        // way as in upload.
        String fileName = uploadTask.getName();
        // The name splits at the last dot: "report.v2.pdf" gives name "report.v2" and suffix
        // "pdf", "README" gives suffix "", and ".env" gives an empty name with suffix "env".
        int fileNameSplitIndex = fileName.lastIndexOf(".");

        DocumentEntity parentDocumentEntity = null;
        if (!ObjectUtils.isEmpty(uploadTask.getDocumentId())) {
            parentDocumentEntity = documentService.getById(uploadTask.getDocumentId());
        }

        LocalDateTime saveDateTime = LocalDateTime.now();
        Jsonb jsonb = new Jsonb();
        jsonb.putAll(checkForm.getAttrs());


        DocumentEntity documentEntity = new DocumentEntity();
        // The owner falls back to the creator when the task has no ownId. Depth is the parent's
        // depth plus one, so a parent at depth 2 gives 3, or 1 when no parent row is found.
        documentEntity.setOwnTargetId(Optional.ofNullable(uploadTask.getOwnId()).orElse(uploadTask.getCreaterId()))
                .setCreateTargetId(uploadTask.getCreaterId())
                .setName(fileNameSplitIndex < 0 ? fileName : fileName.substring(0, fileNameSplitIndex))
                .setParentId(uploadTask.getDocumentId())
                .setSuffix(fileNameSplitIndex < 0 ? "" : fileName.substring(fileNameSplitIndex + 1))
                .setFileId(uploadTask.getFileId())
                .setSize(uploadTask.getSize())
                .setDepth(Optional.ofNullable(parentDocumentEntity).map(d -> d.getDepth() + 1).orElse(1))
                .setState(DocumentState.ACTIVE)
                .setCreateDate(saveDateTime)
                .setUpdateDate(saveDateTime)
                .setAttrs(jsonb)
                .setType(DocumentType.FILE);

        // Saving comes first because signInfo embeds the generated id, so a second write is needed
        // to store it.
        documentService.save(documentEntity);

        Long id = documentEntity.getId();
        Long fileId = uploadTask.getFileId();
        Long userId = SecurityUtils.getUser().getId();
        SymmetricCrypto sm4 = SmUtil.sm4();
        // signInfo is the hex SM4 ciphertext of the document id, file id and user id joined by
        // underscores, for example "42_7_3".
        String digestHex = sm4.encryptHex(id + "_" + fileId + "_" + userId);
        documentEntity.setSignInfo(digestHex);

        documentService.updateById(documentEntity);
        return ResponseBuilder.ok(result).build();
    }

    @RequestMapping(value = "/upload", method = RequestMethod.POST)
    public Response<DocumentEntity> upload(@RequestHeader(UPLOAD_HEADER_KEY) String uploadKey, @RequestParam("file") MultipartFile docFile, DocumentContext context) {
        try {
            Assert.notNull(docFile, "上传文件的内容不能为空！");

            LiankongUser user = SecurityUtils.getUser();
            Assert.notNull(user, "获取用户信息失败！");

            // The key comes straight from the header; a null lookup means it was never issued or
            // has left the cache.
            UploadTask uploadTask = uploadKeysCache.get(uploadKey, UploadTask.class);
            Assert.notNull(uploadTask, "上传任务已过期，请重新申请上传!");
            Assert.state(user.getId().equals(uploadTask.getCreaterId()), "无效的上传者信息！");

            Long ownId = uploadTask.getOwnId();
            if (ObjectUtils.isEmpty(ownId))
                ownId = uploadTask.getCreaterId();

            // The bytes go to the file record found at check. The document row is written only
            // after this returns, so a failed transfer leaves no document.
            fileService.upload(uploadTask.getFileId(), uploadTask.getSign(), docFile.getInputStream(), uploadTask.getName(), context);

            String fileName = uploadTask.getName();
            int fileNameSplitIndex = fileName.lastIndexOf(".");

            DocumentEntity parentDocumentEntity = null;
            if (!ObjectUtils.isEmpty(uploadTask.getDocumentId())) {
                parentDocumentEntity = documentService.getById(uploadTask.getDocumentId());
            }

            LocalDateTime saveDateTime = LocalDateTime.now();
            Jsonb jsonb = new Jsonb();
            // Attributes come from the cached task here, not from a request body as in checkFile.
            jsonb.putAll(uploadTask.getAttrs());
            DocumentEntity documentEntity = new DocumentEntity();
            documentEntity.setOwnTargetId(ownId)
                    .setCreateTargetId(uploadTask.getCreaterId())
                    .setName(fileNameSplitIndex < 0 ? fileName : fileName.substring(0, fileNameSplitIndex))
                    .setParentId(uploadTask.getDocumentId())
                    .setSuffix(fileNameSplitIndex < 0 ? "" : fileName.substring(fileNameSplitIndex + 1))
                    .setFileId(uploadTask.getFileId())
                    .setSize(uploadTask.getSize())
                    .setDepth(Optional.ofNullable(parentDocumentEntity).map(d -> d.getDepth() + 1).orElse(1))
                    .setState(DocumentState.ACTIVE)
                    .setCreateDate(saveDateTime)
                    .setUpdateDate(saveDateTime)
                    .setAttrs(jsonb)
                    .setType(DocumentType.FILE);

            documentService.save(documentEntity);

            Long id = documentEntity.getId();
            Long fileId = uploadTask.getFileId();
            Long userId = SecurityUtils.getUser().getId();
            SymmetricCrypto sm4 = SmUtil.sm4();
            String digestHex = sm4.encryptHex(id + "_" + fileId + "_" + userId);
            documentEntity.setSignInfo(digestHex);

            documentService.updateById(documentEntity);

            return ResponseBuilder.ok().build();
        } catch (RuntimeException | IOException err) {
            err.printStackTrace();
            return ResponseBuilder.error(err.getMessage()).build();
        } catch (Exception err) {
            err.printStackTrace();
            return ResponseBuilder.error(err.getMessage()).build();
        }
    }
}
