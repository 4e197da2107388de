/*
 * Fixes the run sequence for every task: it logs a start line, runs the subclass logic, and logs
 * an end line.
 */
package cn.synorix.liankong.print.agent.schedule.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  任务模版
 *
 */
public abstract class TaskTemplate implements Task {

    private static final Logger log = LoggerFactory.getLogger(TaskTemplate.class);

	@Override
	public final void execute(Object object) {
        log.info("Begin to execute the flow [" + this.getClass().getName() + "]...");
        // If doExecute throws, the end log is skipped and the exception reaches the caller
        // unchanged.
        doExecute(object);
        log.info("Execute the flow [" + this.getClass().getName() + "] end.");
	}

    /**
     * 真正的执行逻辑由该方法实现
     */
    protected abstract void doExecute(Object object);

}
