/*
 * Integration tests of the document service, run through MockMvc and the DocumentTestSupport
 * helpers that make users, tokens, saved documents and JSON calls. The tests scope their counts to
 * a fresh user id or a word used as a tag. They cover single and batch reads with and without a
 * token, deleting a folder with its children, token-free internal calls, statistics and filtered
 * lists, folders made from paths, decoding and encoding of stored files, listing in the file store
 * and binding of jsonb parameters.
 */
package cn.synorix.liankong.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.synorix.liankong.api.document.model.DownloadModel;
import cn.synorix.liankong.api.document.types.DownloadTypes;
import cn.synorix.liankong.common.security.service.LiankongUser;
import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.entity.DownloadInfoEntity;
import cn.synorix.liankong.db.document.entity.FilesEntity;
import cn.synorix.liankong.db.document.entity.ReaderLogEntity;
import cn.synorix.liankong.db.document.handler.Jsonb;
import cn.synorix.liankong.db.document.handler.JsonbTypeHandler;
import cn.synorix.liankong.db.document.mapper.ReaderLogEntityMapper;
import cn.synorix.liankong.document.config.DocumentConfig;
import cn.synorix.liankong.document.filestore.FileStore;
import cn.synorix.liankong.document.service.IDownloadInfoService;
import cn.synorix.liankong.document.service.IFileService;
import cn.synorix.liankong.user.dto.UserInfo;
import cn.synorix.liankong.user.model.UserModel;
import cn.synorix.liankong.utils.Base64Utils;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.postgresql.util.PGobject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Reading and deleting documents, the internal calls of other services, statistics and lists.
 */
class DocumentReadTest extends DocumentTestSupport {
    @Autowired
    IFileService fileService;
    @Autowired
    FileStore fileStore;
    @Autowired
    ReaderLogEntityMapper readerLogMapper;
    @Autowired
    IDownloadInfoService downloadInfoService;
    @Autowired
    DocumentConfig.DocumentCipher documentCipher;

    @Test
    void readDocumentsAndDeleteAFolderWithWhatIsInIt() throws Exception {
        long userId = newUserId();
        String token = token(userId);
        // The folder is type 0 at the top level (parent 0); inner is a file inside it with attrs
        // {bumen: 5}, and other is a file at the top level.
        DocumentEntity folder = saveDocument(userId, "folder", 0, 0, null, Collections.emptyMap());
        DocumentEntity inner = saveDocument(userId, "inner", 1, folder.getId(), null, Collections.singletonMap("bumen", 5));
        DocumentEntity other = saveDocument(userId, "other", 1, 0, null, Collections.emptyMap());

        String one = mvc.perform(get("/document/" + inner.getId()).header("Authorization", token))
                .andReturn().getResponse().getContentAsString();
        // The attrs map comes back with bumen as the whole number 5, not 5.0.
        assertTrue(one.contains("\"name\":\"inner\"") && one.contains("\"attrs\":{\"bumen\":5}"), one);
        String ids = inner.getId() + "," + other.getId();
        // Both ids go in one comma-separated parameter, and both documents come back.
        assertEquals(2, call(post("/document/ids").param("ids", ids).header("Authorization", token)).at("/data").size());
        assertEquals(2, postJson(token, "/document/documentList", "[" + ids + "]").at("/data").size());
        // getByDocumentId keys its result by the id as a string.
        assertEquals("inner", documentService.getByDocumentId(inner.getId().toString()).get(inner.getId().toString()).getName());
        // Without the Authorization header, reading one document answers 401.
        assertEquals(401, mvc.perform(get("/document/" + other.getId())).andReturn().getResponse().getStatus());

        // Deleting the folder also removes inner, its child, while the unrelated top-level file
        // stays.
        assertTrue(call(delete("/document/" + folder.getId()).header("Authorization", token)).at("/data").asBoolean());
        assertNull(documentService.getById(folder.getId()));
        assertNull(documentService.getById(inner.getId()));
        assertNotNull(documentService.getById(other.getId()));
    }

    @Test
    void otherServicesGetTheOfdPathAndDocumentInfoWithoutAToken() throws Exception {
        String sign = word();
        // The file is stored under its sign and again as the OFD copy at ofd/<sign>.ofd, and the
        // files row gets state 2.
        fileStore.write(sign, new byte[]{1});
        fileStore.write("ofd/" + sign + ".ofd", new byte[]{1});
        FilesEntity file = new FilesEntity().setSign(sign).setSize(1L).setState(2);
        fileService.save(file);
        long userId = newUserId();
        DocumentEntity document = saveDocument(userId, "contract", 1, 0, file.getId(), Collections.emptyMap());

        // The OFD path is STORE followed by /ofd/<sign>.ofd, and it is asked for with no token.
        assertEquals(STORE + "/ofd/" + sign + ".ofd", call(get("/document/ofd/path/" + document.getId())).at("/data").asText());
        JsonNode info = call(get("/document/" + document.getId() + "/info")).at("/data");
        assertEquals("contract", info.at("/name").asText());
        assertEquals(userId, info.at("/createTargetId").asLong());

        // Once state is no longer 0 (active), the info call answers with a message in place of the
        // document.
        documentService.updateById(document.setState(1));
        assertEquals("文件已删除", call(get("/document/" + document.getId() + "/info")).at("/message").asText());
    }

    @Test
    void statisticsSharedDocumentsReadingLogAndAdminList() throws Exception {
        long userId = newUserId();
        String token = token(userId);
        String tag = word();
        // Four documents share the tag: a plain file, a shared file, a department file and a
        // folder.
        saveDocument(userId, "plain-" + tag, 1, 0, null, Collections.emptyMap());
        saveDocument(userId, "shared-" + tag, 1, 0, null, Collections.singletonMap("share", true));
        saveDocument(userId, "dept-" + tag, 1, 0, null, Collections.singletonMap("bumen", 3));
        saveDocument(userId, "dir-" + tag, 0, 0, null, Collections.emptyMap());

        JsonNode statistics = call(get("/document/user/statistics").header("Authorization", token)).at("/data");
        // The upload count of 3 takes the three files and leaves out the folder; the share count
        // of 2 takes the shared file and the department file.
        assertEquals(3, statistics.at("/userUploadCount").asInt());
        assertEquals(2, statistics.at("/userShareCount").asInt());
        // Filtering the shared list by fileName "dept" leaves only the department file.
        JsonNode shared = postJson(token, "/document/user/share",
                "{\"userId\":" + userId + ",\"fileName\":\"dept\",\"pageNum\":1,\"pageSize\":10}").at("/data");
        assertEquals(1, shared.at("/total").asInt());
        assertEquals("dept-" + tag, shared.at("/records/0/name").asText());

        // Three reading log rows; with page size 2 the total is still 3, and read3 comes first.
        for (int i = 1; i <= 3; i++) {
            readerLogMapper.insert(new ReaderLogEntity().setUserId(userId).setDocumentName("read" + i).setCreateDate(LocalDateTime.now()));
        }
        JsonNode log = postJson(token, "/document/reader/log", "{\"pageNum\":1,\"pageSize\":2}");
        assertEquals(3, log.at("/total").asInt());
        assertEquals("read3", log.at("/data/0/documentName").asText());

        // Filtering by the tag as name finds all four, the folder included.
        JsonNode byName = postJson(token, "/document/list", "{\"pageNum\":1,\"pageSize\":10,\"name\":\"" + tag + "\"}").at("/data");
        assertEquals(4, byName.at("/total").asInt());
        UserModel user = new UserModel();
        user.setId(userId);
        // The username filter gets the id of owner<tag> from the mocked user service, here userId.
        when(remoteUpmsService.getUserInfoByUserName("owner" + tag))
                .thenReturn(ResponseBuilder.ok(UserInfo.builder().user(user).build()).build());
        // Page size 2 limits the records to 2, while total still counts 4.
        JsonNode byUser = postJson(token, "/document/list", "{\"pageNum\":1,\"pageSize\":2,\"username\":\"owner" + tag + "\"}").at("/data");
        assertEquals(4, byUser.at("/total").asInt());
        assertEquals(2, byUser.at("/records").size());
        // Another user creates this document but userId owns it; with name plain-<tag> also given,
        // total is 1, so the two filters combine.
        documentService.updateById(saveDocument(newUserId(), "given-" + tag, 1, 0, null, Collections.emptyMap()).setOwnTargetId(userId));
        JsonNode byUserAndName = postJson(token, "/document/list",
                "{\"pageNum\":1,\"pageSize\":10,\"username\":\"owner" + tag + "\",\"name\":\"plain-" + tag + "\"}").at("/data");
        assertEquals(1, byUserAndName.at("/total").asInt());
    }

    @Test
    void mkdirLinksEachFolderToItsParent() {
        long userId = newUserId();
        // /a/x and /b/y make four folders, and /a/y is absent because y sits under b, so existDir
        // follows the whole path, not only the last name.
        documentService.mkdir("/a/x", userId);
        documentService.mkdir("/b/y", userId);
        assertFalse(documentService.existDir("/a/y", userId));
        // After this, a folder named x exists under both a and b.
        documentService.mkdir("/b/x", userId);
        assertTrue(documentService.existDir("/b/x", userId));
        DocumentEntity b = documentService.getDirItem("b", userId);
        // b sits at the top level, with parent 0.
        assertEquals(0L, b.getParentId());
        // Looking up x with b's id as parent finds the x under b, not the one under a.
        assertEquals(b.getId(), documentService.getDirItem("x", 1, b.getId().toString(), userId).getParentId());
    }

    @Test
    void aFolderMadeWithoutParentIsListedAtTheTopLevel() {
        LiankongUser user = new LiankongUser(newUserId(), null, "", "u", "", true, true, true, true, Collections.emptyList());
        // The test sets a LiankongUser in the security context for mkDir and clears it in finally,
        // so later tests on the thread see no user.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        try {
            DocumentEntity dir = documentService.mkDir(null, null, "top", false);
            // A null parent lists the top level, where the new folder must appear.
            assertTrue(documentService.getChildrenEntity(null).stream().anyMatch(d -> d.getId().equals(dir.getId())));
        } finally {
            SecurityContextHolder.clearContext();
        }
    }

    @Test
    void encryptedOriginalIsWrittenWholeIntoTheCallersStream() throws Exception {
        byte[] key = documentCipher.secretKey();
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Builds the stored form by hand: a zip with a data entry holding the text encrypted under
        // a key, and an lk-metadata entry with needEncrypt true and that key in Base64.
        try (ZipOutputStream zip = new ZipOutputStream(stored)) {
            zip.putNextEntry(new ZipEntry("data"));
            zip.write(documentCipher.encryptCipher(key).doFinal("original text".getBytes()));
            zip.putNextEntry(new ZipEntry("lk-metadata"));
            zip.write(("{\"needEncrypt\":true,\"encryptData\":{\"secret\":\"" + Base64Utils.encoder(key) + "\"}}").getBytes());
        }
        String sign = word();
        fileStore.write(sign, stored.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // downloadWithOri must decrypt the data entry and write all of the original bytes to out.
        fileService.downloadWithOri(sign, out);
        assertEquals("original text", out.toString());
    }

    @Test
    void downloadHeadersCarryTheirWholeLength() throws Exception {
        long userId = newUserId();
        // A user is in the security context while encryptFile runs, and it is cleared once the
        // output is written.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(new LiankongUser(
                userId, null, null, "user" + userId, "", true, true, true, true, Collections.emptyList()), null));
        String sign = word();
        fileStore.write(sign, new byte[]{1});
        // template.zip holds a docx that the support helper builds.
        fileStore.write("template.zip", docx("template"));
        DocumentEntity document = saveDocument(userId, "report", 1, 0, null, Collections.emptyMap());
        DownloadInfoEntity info = downloadInfoService.save(new DownloadModel().setDocumentId(document.getId()).setTypes(DownloadTypes.b));
        MockHttpServletResponse response = new MockHttpServletResponse();
        downloadInfoService.encryptFile(document, info, response.getOutputStream(), sign);
        SecurityContextHolder.clearContext();

        // The response is a zip whose first entry is data.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()));
        assertEquals("data", zip.getNextEntry().getName());
        DataInputStream data = new DataInputStream(zip);
        // Skips 7 bytes before the headers; two length-prefixed headers follow, the first naming
        // the file and the second holding the record's RSA public key.
        data.skipBytes(7);
        assertTrue(header(data).contains("\"fileName\":\"report\""));
        assertTrue(header(data).contains(info.getEncryptRsaPub()));
    }

    private static String header(DataInputStream data) throws IOException {
        // Reads one header: a big-endian int length, kept between 1 and 4095 so that a misread
        // prefix fails at once, then that many bytes as text in the platform charset.
        int length = data.readInt();
        assertTrue(length > 0 && length < 4096, "length " + length);
        byte[] bytes = new byte[length];
        data.readFully(bytes);
        return new String(bytes);
    }

    @Test
    void listingAMissingFolderFailsWithAnIOException() {
        // Listing a folder name that was never written throws IOException instead of returning an
        // empty list.
        assertThrows(IOException.class, () -> fileStore.list(word()));
    }

    @Test
    void eachJsonbParameterKeepsItsOwnValue() throws Exception {
        PreparedStatement statement = mock(PreparedStatement.class);
        Jsonb first = new Jsonb();
        first.put("n", 1);
        // Two handler instances bind two parameters; the captor gets both values, and the first
        // must still be {"n":1}, so binding the second, empty Jsonb leaves it unchanged.
        new JsonbTypeHandler().setNonNullParameter(statement, 1, first, null);
        new JsonbTypeHandler().setNonNullParameter(statement, 2, new Jsonb(), null);
        ArgumentCaptor<Object> bound = ArgumentCaptor.forClass(Object.class);
        verify(statement, times(2)).setObject(anyInt(), bound.capture());
        // The bound value is a PGobject whose text is the JSON of the map.
        assertEquals("{\"n\":1}", ((PGobject) bound.getAllValues().get(0)).getValue());
    }
}
