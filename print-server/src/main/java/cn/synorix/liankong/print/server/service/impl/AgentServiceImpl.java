/*
 * Talks to print agents over HTTP. An agent is looked up by id in the agent table, and its
 * registered ip and port form the base URL for calls through the simpleRestTemplate bean.
 * getAgentPrinters turns the agent's printer list into unsaved PrinterEntity objects. print
 * resolves printer to agent, posts a PrintInfo, and turns any non-OK answer into an exception.
 * Heartbeats are stored in a static map on ServerConstant, keyed by ip and port.
 */
package cn.synorix.liankong.print.server.service.impl;

import cn.synorix.liankong.print.model.beat.BeatInfo;
import cn.synorix.liankong.print.model.print.PrintInfo;
import cn.synorix.liankong.print.model.print.PrinterInfo;
import cn.synorix.liankong.print.server.constant.ServerConstant;
import cn.synorix.liankong.print.server.entity.AgentEntity;
import cn.synorix.liankong.print.server.entity.PrinterEntity;
import cn.synorix.liankong.print.server.mapper.AgentMapper;
import cn.synorix.liankong.print.server.service.IAgentService;
import cn.synorix.liankong.print.server.service.IPrinterService;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AgentServiceImpl extends ServiceImpl<AgentMapper, AgentEntity> implements IAgentService {

    @Autowired
    @Qualifier("simpleRestTemplate")
    private RestTemplate restTemplate;

    @Autowired
    private IPrinterService printerService;

    @Override
    public List<PrinterEntity> getAgentPrinters(Long id) {
        // An unknown id throws IllegalArgumentException before any HTTP call is made.
        AgentEntity agent = getAgent(id);
        // The ParameterizedTypeReference keeps the generic type, so data is read as a list of
        // PrinterInfo instead of plain maps.
        Response<List<PrinterInfo>> response = restTemplate.exchange(agentUrl(agent) + ServerConstant.AGENT_PRINTER_URI,
                HttpMethod.GET, null, new ParameterizedTypeReference<Response<List<PrinterInfo>>>() {
                }).getBody();
        List<PrinterEntity> printerList = new ArrayList<>();
        for (PrinterInfo printerInfo : response.getData()) {
            // Only agentId and name are set; id stays null because these objects are not saved
            // here.
            printerList.add(new PrinterEntity().setAgentId(id).setName(printerInfo.getName()));
        }
        return printerList;
    }

    @Override
    public void handleHeartBeat(BeatInfo beatInfo) {
        // Stamps the receive time and marks the beat normal; a later beat from the same ip and
        // port replaces the stored entry.
        beatInfo.setLastReceiveTime(System.currentTimeMillis()).setNormal(true);
        ServerConstant.heartBeatHashMap.put(beatInfo.getIp() + ServerConstant.HEART_BEAT_INSTANCE_SPLITTER + beatInfo.getPort(), beatInfo);
    }

    @Override
    public void print(Long printerId, String filePath) {
        // An unknown printer throws IllegalArgumentException before any agent is contacted.
        PrinterEntity printer = printerService.getById(printerId);
        if (printer == null) {
            throw new IllegalArgumentException("打印机不存在: " + printerId);
        }
        AgentEntity agent = getAgent(printer.getAgentId());
        PrintInfo printInfo = PrintInfo.builder().printerName(printer.getName()).filePath(filePath).build();
        // Read as a raw Response, because only code and message are checked.
        Response<?> response = restTemplate.postForObject(agentUrl(agent) + ServerConstant.AGENT_PRINT_URI, printInfo, Response.class);
        // A missing body, or any code other than VALUE_OK, becomes an IllegalStateException
        // carrying the agent's message.
        if (response == null || response.getCode() != ResponseBuilder.VALUE_OK) {
            throw new IllegalStateException("打印失败: " + (response == null ? null : response.getMessage()));
        }
    }

    private AgentEntity getAgent(Long id) {
        AgentEntity agent = getById(id);
        if (agent == null) {
            throw new IllegalArgumentException("打印代理不存在: " + id);
        }
        return agent;
    }

    private String agentUrl(AgentEntity agent) {
        return "http://" + agent.getIp() + ":" + agent.getPort();
    }
}
