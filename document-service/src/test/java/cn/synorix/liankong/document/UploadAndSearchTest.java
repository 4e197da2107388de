/*
 * Tests the upload flow end to end through helpers of DocumentTestSupport. upload returns the
 * response JSON, lastDocument finds the newest document of a user, and assertConverted checks that
 * the document's file was converted and imported into the OFD database. Uploading bytes that are
 * already stored reports /data/upload as false and reuses the stored file for a new document.
 * Search tests mock the group lookup of remoteUpmsService so that one user is in a department,
 * then compare what the owner, that member and a member with another clearance find.
 */
package cn.synorix.liankong.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.synorix.liankong.db.document.entity.ConvertEntity;
import cn.synorix.liankong.db.document.entity.DocumentEntity;
import cn.synorix.liankong.db.document.entity.FilesEntity;
import cn.synorix.liankong.document.service.IConvertService;
import cn.synorix.liankong.document.service.IFileService;
import cn.synorix.liankong.user.model.GroupModel;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Upload in three steps with conversion to OFD and import into the OFD database; full-text
 * search over what was imported.
 */
class UploadAndSearchTest extends DocumentTestSupport {
    @Autowired
    IFileService fileService;
    @Autowired
    IConvertService convertService;

    @Test
    void uploadConvertsPngPdfAndDocxAndKnownFilesAreNotSentAgain() throws Exception {
        long userId = newUserId();
        String token = token(userId);
        String pdfText = word();
        String docxText = word();
        byte[] pdf = pdf("Invoice " + pdfText);
        // Template on the OFD database, used for page counts of imported files.
        JdbcTemplate ofd = ofdDatabase();

        // A PNG carries no text, so only the conversion and import are checked for it, with no
        // page count.
        upload(token, "scan.png", png(), "{}");
        assertConverted(lastDocument(userId), "scan");
        upload(token, "invoice.pdf", pdf, "{}");
        FilesEntity pdfFile = assertConverted(lastDocument(userId), "invoice");
        assertEquals(1, ofdPageCount(ofd, pdfFile.getOfdId(), pdfText));
        upload(token, "report.docx", docx("Report " + docxText), "{}");
        FilesEntity docxFile = assertConverted(lastDocument(userId), "report");
        assertEquals(1, ofdPageCount(ofd, docxFile.getOfdId(), docxText));

        // A file already stored (same hash) is not sent again: check makes the document at once.
        JsonNode checked = upload(token, "copy.pdf", pdf, "{\"share\":true}");
        assertFalse(checked.at("/data/upload").asBoolean());
        DocumentEntity copy = lastDocument(userId);
        assertEquals("copy", copy.getName());
        // The copy points at the invoice's file row rather than at a new one.
        assertEquals(pdfFile.getId(), copy.getFileId());
        assertEquals(true, copy.getAttrs().get("share"));

        // A document named copy already exists in folder 0 for this user, so applying with the
        // same file name is refused with code 1.
        JsonNode sameName = call(post("/document/upload/apply").header("Authorization", token)
                .param("parentId", "0").param("name", "copy.pdf"));
        assertEquals(1, sameName.at("/code").asInt());
    }

    @Test
    void filesWithoutExtensionAreOwnedByTheUploaderAndOnlyTheCreatorAppliesIntoAFolder() throws Exception {
        long userId = newUserId();
        String token = token(userId);
        // A fresh word as content gives a hash not yet stored, so the first upload must send its
        // bytes.
        byte[] content = word().getBytes(StandardCharsets.UTF_8);
        assertTrue(upload(token, "README", content, "{}").at("/data/upload").asBoolean());
        DocumentEntity sent = lastDocument(userId);
        assertEquals("README", sent.getName());
        // With no extension the whole file name is the name and the suffix is empty.
        assertEquals("", sent.getSuffix());
        assertEquals(userId, sent.getOwnTargetId());
        // Same bytes under another name: nothing is sent, yet a separate document is still created
        // for the uploader.
        assertFalse(upload(token, "NOTES", content, "{}").at("/data/upload").asBoolean());
        DocumentEntity known = lastDocument(userId);
        assertEquals("NOTES", known.getName());
        assertEquals(userId, known.getOwnTargetId());

        DocumentEntity folder = saveDocument(userId, "inbox", 0, 0, null, Collections.emptyMap());
        // The folder's creator may apply into it (code 0); the next call shows any other user gets
        // code 1.
        assertEquals(0, call(post("/document/upload/apply").header("Authorization", token)
                .param("parentId", folder.getId().toString()).param("name", "a.pdf")).at("/code").asInt());
        assertEquals(1, call(post("/document/upload/apply").header("Authorization", token(newUserId()))
                .param("parentId", folder.getId().toString()).param("name", "a.pdf")).at("/code").asInt());
    }

    /**
     * Checks name, file state 2, a set ofdId and a single convert record in NORMAL_STATUS for the
     * file, then returns the file so callers can count pages by its ofdId.
     */
    private FilesEntity assertConverted(DocumentEntity document, String name) {
        assertEquals(name, document.getName());
        FilesEntity file = fileService.getById(document.getFileId());
        assertEquals(2, file.getState());
        assertNotNull(file.getOfdId(), name + " was not imported");
        ConvertEntity convert = convertService.lambdaQuery().eq(ConvertEntity::getFileId, file.getId()).one();
        assertEquals(ConvertEntity.NORMAL_STATUS, convert.getStatus());
        return file;
    }

    @Test
    void searchFindsTextOfOwnDocumentsAndOfDepartmentDocumentsOfTheSameClearance() throws Exception {
        long owner = newUserId();
        long colleague = newUserId();
        // newUserId serves here only as a unique number for the department id.
        long groupId = newUserId();
        String text = word();
        byte[] memo = pdf("Memo about " + text + " for the board");
        upload(token(owner), "memo.pdf", memo, "{}");
        // The same memo is uploaded by a third user into department groupId with clearance
        // MJ_SECRET, under another name.
        upload(token(newUserId()), "memo-dept.pdf", memo, "{\"bumen\":" + groupId + ",\"miji\":\"MJ_SECRET\"}");

        GroupModel group = new GroupModel();
        group.setId(groupId);
        group.setName("Archive");
        // Every user is in no group unless matched by the more specific stub next, which Mockito
        // prefers because it was added later.
        when(remoteUpmsService.getGroupList(anyLong())).thenReturn(ResponseBuilder.ok(Collections.emptyList()).build());
        when(remoteUpmsService.getGroupList(colleague)).thenReturn(ResponseBuilder.ok(Collections.singletonList(group)).build());
        String search = "{\"text\":\"" + text + "\",\"pageNum\":1,\"pageSize\":10}";

        // The owner sees only their own memo; the department copy is not counted because the owner
        // is in no group.
        JsonNode own = postJson(token(owner), "/document/search", search).at("/data");
        assertEquals(1, own.at("/total").asInt());
        assertEquals("memo", own.at("/records/0/title").asText());
        assertTrue(own.at("/records/0/textContent").asText().contains(text));

        // The colleague's token carries clearance MJ_SECRET and the mocked group, so only the
        // department copy is found, with its group name taken from that group.
        JsonNode department = postJson(token(colleague, "MJ_SECRET"), "/document/search", search).at("/data");
        assertEquals(1, department.at("/total").asInt());
        assertEquals("memo-dept", department.at("/records/0/title").asText());
        assertEquals("Archive", department.at("/records/0/groupName").asText());

        // The same colleague with clearance MJ_TOP finds nothing, so clearance must match and not
        // only the department.
        JsonNode otherClearance = postJson(token(colleague, "MJ_TOP"), "/document/search", search).at("/data");
        assertEquals(0, otherClearance.at("/total").asInt());
    }
}
