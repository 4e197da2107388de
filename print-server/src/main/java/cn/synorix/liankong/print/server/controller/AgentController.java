/*
 * Serves agent endpoints: listing all agents and one agent's printers, and two @Inner endpoints
 * through which agents register and send heartbeats. Registration copies the posted RegisterInfo
 * into an AgentEntity and upserts it keyed on IP. Heartbeats go straight to
 * IAgentService.handleHeartBeat, which owns any heartbeat state.
 */
package cn.synorix.liankong.print.server.controller;

import cn.synorix.liankong.common.security.annotation.Inner;
import cn.synorix.liankong.print.model.beat.BeatInfo;
import cn.synorix.liankong.print.model.register.RegisterInfo;
import cn.synorix.liankong.print.server.entity.AgentEntity;
import cn.synorix.liankong.print.server.entity.PrinterEntity;
import cn.synorix.liankong.print.server.service.IAgentService;
import cn.synorix.liankong.web.message.Response;
import cn.synorix.liankong.web.message.ResponseBuilder;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/agent")
public class AgentController {
    @Autowired
    private IAgentService agentService;

    @GetMapping("/list")
    public Response<Object> listAgent() {
        List<AgentEntity> agentEntityList = agentService.list();
        return ResponseBuilder.ok(agentEntityList).build();
    }

    @GetMapping("/{id}/printers")
    public Response<Object> nodePrinters(@PathVariable("id") Long id) {
        List<PrinterEntity> printerEntityList = agentService.getAgentPrinters(id);
        return ResponseBuilder.ok(printerEntityList).build();
    }

    @Inner
    @PostMapping("/register")
    public Response<Object> register(@RequestBody RegisterInfo registerInfo) {
        AgentEntity agentEntity = new AgentEntity();
        // Only properties with matching names and compatible types are copied, and any other
        // AgentEntity fields keep their defaults.
        BeanUtils.copyProperties(registerInfo, agentEntity);
        LambdaQueryWrapper<AgentEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Matching on IP means a repeat registration from the same IP updates that row rather than
        // adding a second one. If no row matches, MyBatis-Plus saveOrUpdate falls back to saving
        // the entity.
        queryWrapper.eq(AgentEntity::getIp, agentEntity.getIp());
        // Each registration, first or repeated, resets the register date to now and the state to
        // 0.
        agentEntity.setRegisterDate(LocalDateTime.now());
        agentEntity.setState(0);
        agentService.saveOrUpdate(agentEntity, queryWrapper);
        return ResponseBuilder.ok().build();
    }

    @Inner
    @PostMapping("/heartbeat")
    public Response<Object> heartBeat(@RequestBody BeatInfo beatInfo){
        agentService.handleHeartBeat(beatInfo);
        return ResponseBuilder.ok().build();
    }
}
