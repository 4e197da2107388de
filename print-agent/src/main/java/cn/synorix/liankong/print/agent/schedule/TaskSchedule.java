/*
 * Runs the agent's two timed jobs. Registration runs once, shortly after startup, and heartbeats
 * follow a configured cron schedule. Each job catches its own exceptions, so a failure is only
 * logged and never stops later runs.
 */
package cn.synorix.liankong.print.agent.schedule;

import cn.synorix.liankong.print.agent.schedule.task.HeartBeatTask;
import cn.synorix.liankong.print.agent.schedule.task.RegisterTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class TaskSchedule {
    private static final Logger log = LoggerFactory.getLogger(TaskSchedule.class);

    @Autowired
    private RegisterTask registerTask;

    @Autowired
    private HeartBeatTask heartBeatTask;

    /**
     * The first run comes 1000 ms after startup. With a rate of Long.MAX_VALUE milliseconds, the
     * next run would be hundreds of millions of years away, so registration happens exactly once
     * per process.
     */
    @Scheduled(initialDelay = 1000, fixedRate  = Long.MAX_VALUE)
    public void executeRegister(){
        try {
            log.info("Start register ...");
            registerTask.execute(null);
            log.info("Register successful.");
        } catch (Exception e) {
            // Only the message is logged, and no retry is scheduled.
            log.error("Register failed !!! \n" + e.getMessage());
        }
    }

    /**
     * The cron expression comes from the property cron.expression.heartbeat, which must be defined
     * or the bean fails to start.
     */
    @Scheduled(cron="${cron.expression.heartbeat}")
    public void executeHeartBeat(){
        try {
            log.info("Start send heart beat...");
            heartBeatTask.execute(null);
            log.info("Send heart beat successful.");
        } catch (Exception e) {
            log.error("Send heart beat failed !!! \n" + e.getMessage());
        }
    }

}
