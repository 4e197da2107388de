/*
 * Drives the print server through MockMvc, each test in its own rolled-back transaction. Agent
 * calls go through the qualified RestTemplate, which setUp binds to a fresh MockRestServiceServer,
 * so a test queues the agent requests it expects and ends with agent.verify. setUp also issues
 * bearer tokens through Redis for an applicant, an approver and an admin, and perform sends as the
 * applicant. agent() and printer() insert rows whose ip, port and printer name match those
 * expectations.
 */
package cn.synorix.liankong.print.server;

import cn.synorix.liankong.common.security.TestTokens;
import cn.synorix.liankong.print.server.entity.AgentEntity;
import cn.synorix.liankong.print.server.entity.ApproveEntity;
import cn.synorix.liankong.print.server.entity.PrinterEntity;
import cn.synorix.liankong.print.server.service.IAgentService;
import cn.synorix.liankong.print.server.service.IApproveService;
import cn.synorix.liankong.print.server.service.IPrinterService;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.match.MockRestRequestMatchers;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.NestedServletException;

import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The print server's jobs through its controllers; the agent at the registered address is a
 * MockRestServiceServer on the server's RestTemplate. Each test rolls back.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class PrintServerTest {
    /**
     * Matches the ip and port that agent() stores, so requests to the registered agent reach the
     * mock.
     */
    private static final String AGENT = "http://10.9.9.9:8110";

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private RedisConnectionFactory redisConnectionFactory;
    @Autowired
    @Qualifier("simpleRestTemplate")
    private RestTemplate restTemplate;
    @Autowired
    private IAgentService agentService;
    @Autowired
    private IPrinterService printerService;
    @Autowired
    private IApproveService approveService;

    private MockRestServiceServer agent;
    private String applicant;
    /**
     * Id 9002 is the approver named in the applications, so this token may approve them.
     */
    private String approver;
    private String admin;

    @BeforeEach
    void setUp() {
        // Rebuilt for every test, and any request with no matching expectation fails the test.
        agent = MockRestServiceServer.bindTo(restTemplate).build();
        applicant = "Bearer " + TestTokens.issue(redisConnectionFactory, 9001L, "applicant");
        approver = "Bearer " + TestTokens.issue(redisConnectionFactory, 9002L, "approver");
        admin = "Bearer " + TestTokens.issue(redisConnectionFactory, 9003L, "admin", "ROLE_ADMIN");
    }

    @Test
    void agentRegistersWithoutTokenAndIsListed() throws Exception {
        // Sent with no Authorization header, yet it must still answer code 0.
        String register = "{\"ip\":\"10.9.9.9\",\"port\":8110,\"name\":\"liankong-print-agent\",\"description\":\"Agent\"}";
        mockMvc.perform(post("/agent/register").contentType(MediaType.APPLICATION_JSON).content(register))
                .andExpect(jsonPath("$.code").value(0));
        // a second registration from the same ip updates the row
        mockMvc.perform(post("/agent/register").contentType(MediaType.APPLICATION_JSON).content(register.replace("8110", "8111")))
                .andExpect(jsonPath("$.code").value(0));
        // Uses port 8111 from the second registration, which the row must hold afterwards.
        mockMvc.perform(post("/agent/heartbeat").contentType(MediaType.APPLICATION_JSON)
                .content("{\"ip\":\"10.9.9.9\",\"port\":8111,\"serviceName\":\"liankong-print-agent\"}"))
                .andExpect(jsonPath("$.code").value(0));

        // getOne throws by default when several rows match, so this also checks that
        // re-registering the ip added no second row.
        AgentEntity saved = agentService.getOne(new LambdaQueryWrapper<AgentEntity>().eq(AgentEntity::getIp, "10.9.9.9"));
        assertEquals(8111, saved.getPort());
        assertEquals("liankong-print-agent", saved.getName());
        mockMvc.perform(get("/agent/list").header("Authorization", applicant))
                .andExpect(jsonPath("$.data[*].ip", hasItem("10.9.9.9")));
        // Without a token the list answers 401 rather than a code in the body.
        mockMvc.perform(get("/agent/list")).andExpect(status().isUnauthorized());
    }

    @Test
    void agentPrintersComeFromTheAgent() throws Exception {
        Long agentId = agent();
        // The canned answer lists one printer named PDF and gives no agentId.
        agent.expect(requestTo(AGENT + "/agent/printers")).andExpect(method(HttpMethod.GET))
                .andRespond(withSuccess("{\"code\":0,\"data\":[{\"name\":\"PDF\"}]}", MediaType.APPLICATION_JSON));

        // agentId is therefore filled in by the server from the agent id in the path.
        mockMvc.perform(get("/agent/" + agentId + "/printers").header("Authorization", applicant))
                .andExpect(jsonPath("$.data[0].name").value("PDF"))
                .andExpect(jsonPath("$.data[0].agentId").value(agentId));
        agent.verify();
    }

    @Test
    void printerCrud() throws Exception {
        Long agentId = agent();
        // perform adds the applicant token and the JSON content type.
        perform(post("/printer").content("{\"agentId\":" + agentId + ",\"name\":\"PDF\"}"));
        // The agent is new, so its id selects exactly this printer.
        PrinterEntity printer = printerService.getOne(new LambdaQueryWrapper<PrinterEntity>().eq(PrinterEntity::getAgentId, agentId));
        perform(put("/printer").content("{\"id\":" + printer.getId() + ",\"agentId\":" + agentId + ",\"name\":\"Office\"}"));
        perform(get("/printer")).andExpect(jsonPath("$.data[*].name", hasItem("Office")));
        // A second printer, so page 1 of size 1 holds one record while the total counts at least
        // both.
        printer(agentId);
        Page<PrinterEntity> page = printerService.page(new Page<>(1, 1));
        assertEquals(1, page.getRecords().size());
        assertTrue(page.getTotal() >= 2);
        perform(delete("/printer/" + printer.getId()));
        assertEquals(null, printerService.getById(printer.getId()));
    }

    @Test
    void directPrintSendsFileToThePrintersAgent() throws Exception {
        // No agent expectation exists yet, so if the applicant's refused call reached the agent,
        // the mock would fail it.
        Long printerId = printer(agent());
        // only an admin prints without an approved application
        perform(post("/printer/" + printerId + "/print").param("filePath", "/tmp/a.png"))
                .andExpect(jsonPath("$.code").value(1));
        expectPrint("/tmp/a.png", "{\"code\":0}");

        mockMvc.perform(post("/printer/" + printerId + "/print").header("Authorization", admin).param("filePath", "/tmp/a.png"))
                .andExpect(jsonPath("$.code").value(0));
        agent.verify();
    }

    @Test
    void printFailsWhenAgentRefusesOrPrinterIsUnknown() {
        Long printerId = printer(agent());
        // The agent refuses, and the server raises an exception that MockMvc rethrows as
        // NestedServletException; its cause holds the agent's message.
        expectPrint("/tmp/a.png", "{\"code\":1,\"message\":\"未找到指定的打印机，请检查。\"}");

        NestedServletException refused = assertThrows(NestedServletException.class,
                () -> mockMvc.perform(post("/printer/" + printerId + "/print").header("Authorization", admin).param("filePath", "/tmp/a.png")));
        assertTrue(refused.getCause().getMessage().contains("未找到指定的打印机"));
        // Printer -1 has no row, and this also ends in an exception.
        assertThrows(NestedServletException.class,
                () -> mockMvc.perform(post("/printer/-1/print").header("Authorization", admin).param("filePath", "/tmp/a.png")));
    }

    @Test
    void applicationIsPrintedOnlyAfterApproval() throws Exception {
        Long printerId = printer(agent());
        // User 9002 is named as approver, and documentId is the path later sent to the agent as
        // filePath.
        perform(post("/printer/apply/print")
                .content("{\"printerId\":" + printerId + ",\"documentId\":\"/docs/a.png\",\"approver\":9002}"));
        // New applications have status 0. The regex keeps the number after the first "id": key, so
        // from {"data":[{"id":42,"printerId":5}]} it yields 42. The key printerId never matches
        // "id":.
        String id = mockMvc.perform(get("/printer/apply/list/applicant").header("Authorization", applicant))
                .andExpect(jsonPath("$.data[0].status").value(0))
                .andReturn().getResponse().getContentAsString().replaceAll(".*?\"id\":(\\d+).*", "$1");
        // Integer.valueOf is used because JsonPath reads small numbers as Integer and hasItem
        // compares by equals.
        mockMvc.perform(get("/printer/apply/list/approver").header("Authorization", approver))
                .andExpect(jsonPath("$.data[*].id", hasItem(Integer.valueOf(id))));

        perform(post("/printer/print").param("applyId", id)).andExpect(jsonPath("$.code").value(1));
        // Status 1 still leaves printing refused.
        mockMvc.perform(post("/printer/approve").header("Authorization", approver).param("applyId", id).param("status", "1"));
        perform(post("/printer/print").param("applyId", id)).andExpect(jsonPath("$.code").value(1));

        // Only status 2 lets the applicant print. The agent expectation is queued after this, so
        // the refused attempts could not have reached the agent.
        mockMvc.perform(post("/printer/approve").header("Authorization", approver).param("applyId", id).param("status", "2"));
        expectPrint("/docs/a.png", "{\"code\":0}");
        perform(post("/printer/print").param("applyId", id)).andExpect(jsonPath("$.code").value(0));
        agent.verify();
    }

    @Test
    void onlyTheApproverApprovesAndOnlyTheApplicantPrints() throws Exception {
        // Inserted through the service, skipping the apply endpoint, with the ids of the applicant
        // and approver tokens.
        ApproveEntity apply = ApproveEntity.builder().applicant(9001L).approver(9002L).status(0)
                .printerId(printer(agent())).documentId("/docs/a.png").build();
        approveService.save(apply);
        String id = String.valueOf(apply.getId());

        // The applicant is not the named approver, so the answer is code 1 and the status stays 0.
        perform(post("/printer/approve").param("applyId", id).param("status", "2")).andExpect(jsonPath("$.code").value(1));
        assertEquals(0, approveService.getById(apply.getId()).getStatus());
        mockMvc.perform(post("/printer/approve").header("Authorization", approver).param("applyId", id).param("status", "2"))
                .andExpect(jsonPath("$.code").value(0));

        // The approver may approve but not print; only the applicant's print reaches the agent.
        mockMvc.perform(post("/printer/print").header("Authorization", approver).param("applyId", id))
                .andExpect(jsonPath("$.code").value(1));
        expectPrint("/docs/a.png", "{\"code\":0}");
        perform(post("/printer/print").param("applyId", id)).andExpect(jsonPath("$.code").value(0));
        agent.verify();
    }

    /**
     * Every request sent here acts as the applicant; other users call mockMvc with their own
     * header.
     */
    private ResultActions perform(MockHttpServletRequestBuilder request) throws Exception {
        return mockMvc.perform(request.header("Authorization", applicant).contentType(MediaType.APPLICATION_JSON));
    }

    /**
     * Queues one expected request to the agent's print path. Its JSON body must name printer PDF,
     * as printer() stores it, and the given file, and the answer becomes the agent's JSON reply.
     */
    private void expectPrint(String filePath, String answer) {
        agent.expect(requestTo(AGENT + "/agent/print"))
                .andExpect(MockRestRequestMatchers.jsonPath("$.printerName").value("PDF"))
                .andExpect(MockRestRequestMatchers.jsonPath("$.filePath").value(filePath))
                .andRespond(withSuccess(answer, MediaType.APPLICATION_JSON));
    }

    /**
     * Returns the id that MyBatis-Plus fills into the entity on save.
     */
    private Long agent() {
        AgentEntity agentEntity = new AgentEntity().setIp("10.9.9.9").setPort(8110).setName("liankong-print-agent");
        agentService.save(agentEntity);
        return agentEntity.getId();
    }

    private Long printer(Long agentId) {
        PrinterEntity printer = new PrinterEntity().setAgentId(agentId).setName("PDF");
        printerService.save(printer);
        return printer.getId();
    }
}
