/*
 * Integration test of the print agent's HTTP endpoints through MockMvc, on a real CUPS queue named
 * PDF whose output files land in ~/PDF. The print server port is set to 1, so the agent's own
 * calls to the server fail instead of reaching a live server. One test lists printers. One prints
 * a generated PNG and polls the output directory for a new, complete PDF. One checks the error
 * answer for an unknown queue.
 */
package cn.synorix.liankong.print.agent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The agent's endpoints without a token (they are @Inner), on the CUPS queue "PDF" of CUPS-PDF,
 * which writes each job to ~/PDF (see the README). The print server is pointed at a closed port.
 */
@SpringBootTest(properties = "print-server.port=1")
@AutoConfigureMockMvc
class PrintAgentTest {
    /**
     * The PDF queue's output directory, read through list().
     */
    private static final File OUT = new File(System.getProperty("user.home"), "PDF");

    @Autowired
    private MockMvc mockMvc;

    @Test
    void printersListThePdfQueue() throws Exception {
        // Code 0 means success, and the PDF queue must be among the printer names.
        mockMvc.perform(get("/agent/printers"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data[*].name", hasItem("PDF")));
    }

    @Test
    void printWritesThePngIntoAPdf(@TempDir File dir) throws Exception {
        File png = new File(dir, "page.png");
        // A black image with unusual dimensions, so the check can find /Width 321 and /Height 123
        // in the produced PDF.
        ImageIO.write(new BufferedImage(321, 123, BufferedImage.TYPE_INT_RGB), "png", png);
        // Snapshot of the files already present, so only files written after this print are
        // considered.
        Set<String> before = new HashSet<>(Arrays.asList(list()));

        mockMvc.perform(post("/agent/print").contentType(MediaType.APPLICATION_JSON)
                .content("{\"printerName\":\"PDF\",\"filePath\":\"" + png.getAbsolutePath() + "\"}"))
                .andExpect(jsonPath("$.code").value(0));

        String pdf = null;
        // Up to 60 polls at 500 ms each, about 30 seconds, stopping at the first match.
        for (int i = 0; i < 60 && pdf == null; i++) {
            Thread.sleep(500);
            for (String name : list()) {
                File file = new File(OUT, name);
                // ISO-8859-1 maps every byte to one char, so binary PDF content can be searched as
                // text without decoding errors.
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                // %%EOF ends a complete PDF, so a file still being written is skipped until a
                // later poll.
                if (!before.contains(name) && content.contains("%%EOF")) {
                    pdf = content;
                }
            }
        }
        assertTrue(pdf != null && pdf.contains("/Width 321") && pdf.contains("/Height 123"), "no PDF with the image in " + OUT);
    }

    @Test
    void printToAnUnknownPrinterAnswersAnError() throws Exception {
        // The unknown queue must yield code 1 and the agent's printer-not-found message.
        mockMvc.perform(post("/agent/print").contentType(MediaType.APPLICATION_JSON)
                .content("{\"printerName\":\"NO-SUCH-QUEUE\",\"filePath\":\"/tmp/none.png\"}"))
                .andExpect(jsonPath("$.code").value(1))
                .andExpect(jsonPath("$.message").value("未找到指定的打印机，请检查。"));
    }

    private static String[] list() {
        // File.list returns null when the directory does not exist; that becomes an empty array.
        String[] names = OUT.list();
        return names == null ? new String[0] : names;
    }
}
