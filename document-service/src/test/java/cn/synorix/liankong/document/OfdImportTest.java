/*
 * Exercises OFD conversion and import through the application context prepared by
 * DocumentTestSupport. One test converts a generated PDF with convertOFD, imports the resulting
 * OFD by its server path and checks the page count in the OFD database; it then checks that a path
 * to a non-OFD file is refused. Another seeds failed conversion records and runs the conversion
 * task directly to check that a failed conversion is retried. The last checks that failed
 * conversions leave no descriptor open on the target, by scanning /proc/self/fd, which exists only
 * on Linux-style systems.
 */
package cn.synorix.liankong.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.synorix.liankong.db.document.entity.ConvertEntity;
import cn.synorix.liankong.db.document.entity.FilesEntity;
import cn.synorix.liankong.document.filestore.FileStore;
import cn.synorix.liankong.document.service.IConvertService;
import cn.synorix.liankong.document.service.IFileService;
import cn.synorix.liankong.document.task.ConvertTask;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Import of an OFD file by its server path, and the nightly retry of failed conversions.
 */
class OfdImportTest extends DocumentTestSupport {
    @Autowired
    IConvertService convertService;
    @Autowired
    IFileService fileService;
    @Autowired
    FileStore fileStore;
    /**
     * Its executeConvertTask is called through ReflectionTestUtils, so the retry runs at once
     * inside the test.
     */
    @Autowired
    ConvertTask convertTask;

    @Test
    void importOfdFileByServerPath() throws Exception {
        // One word serves as both file names and the PDF text, so the page count below can only
        // match this run's document.
        String text = word();
        Path pdf = Paths.get(STORE, text + ".pdf");
        Path ofd = Paths.get(STORE, text + ".ofd");
        Files.write(pdf, pdf("Imported " + text));
        // convertOFD returns 0 on success and 1 on failure; its third argument names the source
        // type.
        assertEquals(0, convertService.convertOFD(pdf.toString(), ofd.toString(), "pdf"));
        String token = token(newUserId());

        // The /data value of the response is the id of the imported document, which ofdPageCount
        // uses to count the pages containing the text; exactly one is expected.
        JsonNode imported = call(post("/document/dbserver/ofd/import").param("path", ofd.toString()).header("Authorization", token));
        assertEquals(1, ofdPageCount(ofdDatabase(), imported.at("/data").asLong(), text));

        // The PDF's own path is given here, so the import is refused with code 1.
        JsonNode notOfd = call(post("/document/dbserver/ofd/import").param("path", pdf.toString()).header("Authorization", token));
        assertEquals(1, notOfd.at("/code").asInt());
    }

    @Test
    void nightlyRetryConvertsAConversionLeftAsFailed() throws Exception {
        byte[] png = png();
        String sign = word();
        fileStore.write(sign, png);
        // State 2 is the value assertConverted in UploadAndSearchTest expects of a converted file.
        FilesEntity file = new FilesEntity().setSign(sign).setSize((long) png.length).setState(2);
        fileService.save(file);
        // A failed record whose file row was deleted does not stop the records after it.
        convertService.save(ConvertEntity.builder().fileId(-1L).originalName("gone.png").convertName("gone.ofd")
                .status(ConvertEntity.FAILED_STATUS).time(1).createDate(LocalDateTime.now()).updateDate(LocalDateTime.now()).build());
        // time starts at 1 and is expected to be 2 after the retry, so one retry adds one to the
        // count.
        ConvertEntity failed = ConvertEntity.builder().fileId(file.getId()).originalName(sign + ".png").convertName(sign + ".ofd")
                .status(ConvertEntity.FAILED_STATUS).time(1).createDate(LocalDateTime.now()).updateDate(LocalDateTime.now()).build();
        convertService.save(failed);

        ReflectionTestUtils.invokeMethod(convertTask, "executeConvertTask");

        ConvertEntity retried = convertService.getById(failed.getId());
        assertEquals(ConvertEntity.NORMAL_STATUS, retried.getStatus());
        assertEquals(2, retried.getTime());
        // An ofdId on the file row shows the retried conversion was also imported.
        assertNotNull(fileService.getById(file.getId()).getOfdId());
    }

    @Test
    void failedConversionsLeaveTheirOutputFileClosed() throws Exception {
        for (String suffix : new String[]{"png", "docx", "html"}) {
            Path target = Paths.get(STORE, word() + ".ofd");
            // The source file does not exist, so each conversion fails and returns 1 after the
            // target path has been chosen.
            assertEquals(1, convertService.convertOFD(STORE + "/missing." + suffix, target.toString(), suffix));
            // The suffix is the failure message, naming which source type left the file open.
            assertFalse(isOpen(target), suffix);
        }
    }

    /**
     * Each entry in /proc/self/fd is a link to a file this process holds open. The target path is
     * compared exactly as given, so a differently spelled path to the same file would not match.
     */
    private static boolean isOpen(Path file) throws IOException {
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    if (file.equals(Files.readSymbolicLink(fd))) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                    // another thread closed it
                }
            }
        }
        // No descriptor of this process points at the file.
        return false;
    }
}
