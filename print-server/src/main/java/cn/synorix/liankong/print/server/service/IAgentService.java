package cn.synorix.liankong.print.server.service;

import cn.synorix.liankong.print.model.beat.BeatInfo;
import cn.synorix.liankong.print.server.entity.AgentEntity;
import cn.synorix.liankong.print.server.entity.PrinterEntity;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface IAgentService extends IService<AgentEntity> {

    /**
     * The printers the agent sees now, asked of the agent at its registered address.
     */
    List<PrinterEntity> getAgentPrinters(Long id);

    void handleHeartBeat(BeatInfo beatInfo);

    /**
     * Sends the file (path or URL on the agent host) to the printer through its agent.
     */
    void print(Long printerId, String filePath);
}
