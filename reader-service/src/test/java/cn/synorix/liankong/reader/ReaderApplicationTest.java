/*
 * Boots the reader service and calls its endpoints under /testreader/api through MockMvc, with the
 * document and remote log services mocked. A two-paragraph OFD written once into a temporary
 * folder stands for document 7. read() stubs its path, asks for a link and returns the ticket.
 * Tests then use that ticket to stream the file, fetch permissions and text, map error offsets to
 * page regions or log a page read. Others call ReaderControl and StoreService directly for
 * permission rules and ticket expiry.
 */
package cn.synorix.liankong.reader;

import cn.synorix.liankong.api.document.client.DocumentRestAPI;
import cn.synorix.liankong.api.user.RemoteLogService;
import cn.synorix.liankong.reader.service.ReaderControl;
import cn.synorix.liankong.sdk.reader.model.Ticket;
import cn.synorix.liankong.sdk.reader.model.form.ReaderForm;
import cn.synorix.liankong.sdk.reader.service.StoreService;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.jayway.jsonpath.JsonPath;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.ofdrw.layout.OFDDoc;
import org.ofdrw.layout.element.Paragraph;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.startsWith;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
class ReaderApplicationTest {

    private static final String API = "/testreader/api";

    @TempDir
    static Path dir;
    private static Path ofd;
    /**
     * Streaming endpoints are compared against these bytes, so the file must not change after
     * makeOfd.
     */
    private static byte[] ofdBytes;

    @Autowired
    private MockMvc mockMvc;
    @MockBean
    private DocumentRestAPI documentRestAPI;
    @MockBean
    private RemoteLogService remoteLogService;
    @Autowired
    private ReaderControl readerControl;
    @Autowired
    private StoreService<ReaderForm> storeService;

    @BeforeAll
    static void makeOfd() throws Exception {
        ofd = dir.resolve("doc.ofd");
        // OFDDoc writes the document when it is closed, so the bytes are read only after the try
        // block ends.
        try (OFDDoc doc = new OFDDoc(ofd)) {
            doc.add(new Paragraph("Hello reader"));
            doc.add(new Paragraph("Second line"));
        }
        ofdBytes = Files.readAllBytes(ofd);
    }

    /** A reading link for document 7, as the document and share services ask for it; returns the ticket. */
    private String read(String body) throws Exception {
        // Stubbed on every call, because Spring resets @MockBean mocks after each test; each test
        // must stub before asking for a link.
        when(documentRestAPI.getDocumentOFDPath(7L)).thenReturn((Response<String>) ResponseBuilder.ok(ofd.toString()).build());
        String json = mockMvc.perform(post(API + "/read").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.code").value(0))
                .andReturn().getResponse().getContentAsString();
        String url = JsonPath.read(json, "$.url");
        String ticket = JsonPath.read(json, "$.ticket");
        // The link must be the index page carrying exactly the returned ticket and nothing more.
        assertThat(url).isEqualTo("http://127.0.0.1:8104/testreader/index.html?ticket=" + ticket);
        return ticket;
    }

    /**
     * Asserts HTTP 200 for every call; failures such as a missing fileId appear as code 1 in the
     * body.
     */
    private ResultActions perform(RequestBuilder request) throws Exception {
        return mockMvc.perform(request).andExpect(status().isOk());
    }

    @Test
    void readingLinksAreMadeForDocumentsAndTemporaryFiles() throws Exception {
        // Uses the relative expiry form; the expiry test uses the absolute one.
        read("{\"userId\":\"3\",\"fileId\":\"7\",\"expires\":\"15m\"}");
        // Without fileId there is no link: the answer is code 1 with no url field.
        perform(post(API + "/read").contentType(MediaType.APPLICATION_JSON).content("{\"userId\":\"3\"}"))
                .andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.url").doesNotExist());
        // ext png selects the image.html viewer.
        perform(post(API + "/createTempReadUrl").contentType(MediaType.APPLICATION_JSON)
                .content("{\"fileId\":\"8\",\"ext\":\"png\",\"fileName\":\"a\",\"url\":\"http://x/a.png\"}"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.url").value(startsWith("http://127.0.0.1:8104/testreader/image.html?ticket=")));
        // a temporary link opens its document, and its page is there
        String temp = JsonPath.read(perform(post(API + "/createTempReadUrl").contentType(MediaType.APPLICATION_JSON)
                .content("{\"fileId\":\"7\",\"ext\":\"pdf\",\"url\":\"http://x/7\"}")).andReturn().getResponse().getContentAsString(), "$.data.url");
        // indexOf plus 7 skips the seven characters of ticket=, so ...?ticket=abc gives abc. The
        // bytes streamed are those of the file stubbed for document 7 by the earlier read() call,
        // not the given url.
        perform(get(API + "/openPDF").param("ticket", temp.substring(temp.indexOf("ticket=") + 7))).andExpect(content().bytes(ofdBytes));
        perform(get("/testreader/pdf.html"));
    }

    @Test
    void anUploadedFileIsReadStreamedAndItsTextExtracted() throws Exception {
        MockMultipartFile file = new MockMultipartFile("file", "doc.ofd", "application/ofd", ofdBytes);
        String json = perform(multipart(API + "/uploadRead").file(file)).andExpect(jsonPath("$.code").value(0))
                .andReturn().getResponse().getContentAsString();
        String ticket = JsonPath.read(json, "$.date.ticket");
        perform(get(API + "/openPDF").param("ticket", ticket)).andExpect(content().bytes(ofdBytes));
        // For an uploaded file the text objects are joined with no separator, so Hello reader and
        // Second line become Hello readerSecond line.
        perform(get(API + "/loadContent/" + ticket)).andExpect(content().string("Hello readerSecond line"));
        // getOfdContent extracts the same text straight from the uploaded part, with no ticket.
        perform(multipart(API + "/getOfdContent").file(file)).andExpect(content().string("Hello readerSecond line"));
    }

    @Test
    void aDocumentTicketStreamsTheFileGivesPermissionsTextAndErrorRegions() throws Exception {
        // readPageType 1 with readPage 1 limits the pages; the permission endpoint below returns
        // these values.
        String ticket = read("{\"fileId\":\"7\",\"data\":{\"permissions\":{\"readPageType\":\"1\",\"readPage\":\"1\"}}}");
        perform(post(API + "/openPreviewFile").param("ticket", ticket)).andExpect(content().bytes(ofdBytes));
        perform(get(API + "/permission").param("ticket", ticket)).andExpect(jsonPath("$.readPage").value("1"));
        // For a document ticket each text line ends with a newline, unlike the joined text of an
        // uploaded file.
        perform(get(API + "/loadContent/" + ticket)).andExpect(content().string("Hello reader\nSecond line\n"));
        // "reader" (offset 6, 6 characters) lies in the first text object, "line" in the second
        String regions = perform(get(API + "/checkContent/" + ticket).param("errors", "6,6;19,4"))
                .andReturn().getResponse().getContentAsString();
        // errors is a list of offset,length pairs split by semicolons, counted over the text
        // without newlines. Hello reader has 12 characters, so Second line starts at 12 and its
        // word line at 19. Two errors give two entries.
        assertThat((Integer) JsonPath.read(regions, "$.length()")).isEqualTo(2);
        assertThat((Integer) JsonPath.read(regions, "$[0].regions[0].pageIndex")).isEqualTo(0);
        // Each region's boundary is one string of four space-separated numbers.
        assertThat(((String) JsonPath.read(regions, "$[0].regions[0].boundary")).split(" ")).hasSize(4);
    }

    @Test
    void aPageReadIsLoggedThroughTheUserService() throws Exception {
        String ticket = read("{\"userId\":\"3\",\"fileId\":\"7\"}");
        // readPage logs through the mocked RemoteLogService. argThat matches the creator, a title
        // built from the ticket and page, and a set creation time.
        perform(post("/testreader/scofd/readPage").param("ticket", ticket).param("page", "1").param("user", "3"))
                .andExpect(jsonPath("$.code").value(0));
        verify(remoteLogService).saveLog(argThat(log -> "3".equals(log.getCreateBy())
                && log.getTitle().equals("阅读：" + ticket + "，页码：1") && log.getCreateTime() != null));
    }

    @Test
    void theTicketsPermissionsDecideWhatMayBeDone() throws Exception {
        String shared = read("{\"fileId\":\"7\",\"data\":{\"permissions\":{\"print\":\"0\",\"copy\":\"1\"}}}");
        // copy is 1, so it is allowed; print is 0 and edit is absent, so both are refused.
        assertThat(readerControl.checkReaderPermission(shared, "copy")).isTrue();
        assertThat(readerControl.checkReaderPermission(shared, "print")).isFalse();
        assertThat(readerControl.checkReaderPermission(shared, "edit")).isFalse();
        // A ticket with a user and no permissions map allows print.
        assertThat(readerControl.checkReaderPermission(read("{\"userId\":\"3\",\"fileId\":\"7\"}"), "print")).isTrue();
        assertThat(readerControl.checkReaderPermission("unknown", "print")).isFalse();
        // pages: all of them, or a range
        String all = read("{\"fileId\":\"7\",\"data\":{\"permissions\":{\"readPageType\":\"1\",\"readPage\":\"*\"}}}");
        // readPage * keeps every entry of the given list.
        assertThat(readerControl.getPermissionList(all, List.of(0, 1, 2), 0)).containsExactly(0, 1, 2);
        String range = read("{\"fileId\":\"7\",\"data\":{\"permissions\":{\"readPageType\":\"1\",\"readPage\":\"1-2\"}}}");
        // The range 1-2 keeps the entries 1 and 2 and drops 0.
        assertThat(readerControl.getPermissionList(range, List.of(0, 1, 2), 0)).containsExactly(1, 2);
    }

    @Test
    void aTeamworkLinkOpensInTeamworkModel() throws Exception {
        // Stubbed here instead of calling read(), because read()'s URL check would fail on the
        // extra &model=teamwork.
        when(documentRestAPI.getDocumentOFDPath(7L)).thenReturn((Response<String>) ResponseBuilder.ok(ofd.toString()).build());
        perform(post(API + "/read").contentType(MediaType.APPLICATION_JSON).content("{\"fileId\":\"7\",\"isTeamWork\":true,\"model\":1}"))
                .andExpect(jsonPath("$.url").value(startsWith("http://127.0.0.1:8104/testreader/index.html?ticket=")))
                .andExpect(jsonPath("$.url").value(endsWith("&model=teamwork")));
    }

    @Test
    void readingATicketExtendsIt() throws Exception {
        // The expiry is set one minute ahead. After a 20 ms pause, findTicket must return a later
        // expiry, so each lookup pushes it forward.
        Ticket<ReaderForm> ticket = storeService.createAndSaveTicket(new ReaderForm(), System.currentTimeMillis() + 60_000);
        long expires = ticket.getExpireTime();
        Thread.sleep(20);
        assertThat(storeService.findTicket(ticket.getId()).getExpireTime()).isGreaterThan(expires);
    }

    @Test
    void extractingTextLeavesNoUnpackedFiles() throws Exception {
        // Snapshot of the ofd-tmp- entries in the system temp folder. Afterwards the listing may
        // only lose entries, so anything left behind by the extraction fails the subset check.
        List<Path> before = unpacked();
        perform(multipart(API + "/getOfdContent").file(new MockMultipartFile("file", "doc.ofd", "application/ofd", ofdBytes)));
        assertThat(unpacked()).isSubsetOf(before);
    }

    private static List<Path> unpacked() throws Exception {
        try (Stream<Path> files = Files.list(Paths.get(System.getProperty("java.io.tmpdir")))) {
            // The stream from Files.list holds an open directory handle, which is why it is opened
            // in try-with-resources.
            return files.filter(f -> f.getFileName().toString().startsWith("ofd-tmp-")).collect(Collectors.toList());
        }
    }

    @Test
    void expiredTicketsAndMissingFilesOpenNothing() throws Exception {
        // An absolute date in the past still yields a ticket, but opening it gives code 1.
        String expired = JsonPath.read(perform(post(API + "/read").contentType(MediaType.APPLICATION_JSON)
                .content("{\"fileId\":\"7\",\"expires\":\"2000-01-01 00:00:00\"}")).andReturn().getResponse().getContentAsString(), "$.ticket");
        perform(post(API + "/openPreviewFile").param("ticket", expired)).andExpect(jsonPath("$.code").value(1));

        // gone.ofd is never written, so document 9 resolves to a missing file and opening it
        // answers code 1.
        when(documentRestAPI.getDocumentOFDPath(eq(9L))).thenReturn((Response<String>) ResponseBuilder.ok(dir.resolve("gone.ofd").toString()).build());
        String ticket = JsonPath.read(perform(post(API + "/read").contentType(MediaType.APPLICATION_JSON)
                .content("{\"fileId\":\"9\"}")).andReturn().getResponse().getContentAsString(), "$.ticket");
        perform(post(API + "/openPreviewFile").param("ticket", ticket)).andExpect(jsonPath("$.code").value(1));
    }
}
