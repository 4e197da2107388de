/*
 * Task that sends one heartbeat to the print server. It runs inside TaskTemplate's logging, and
 * the parameter is ignored.
 */
package cn.synorix.liankong.print.agent.schedule.task;

import cn.synorix.liankong.print.agent.service.HeartbeatService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HeartBeatTask extends TaskTemplate {

    @Autowired
    private HeartbeatService heartbeatService;

    @Override
    protected void doExecute(Object object) {
        heartbeatService.sendHeartBeat();
    }
}
