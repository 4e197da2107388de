/*
 * Contract for a job run with one untyped parameter.
 */
package cn.synorix.liankong.print.agent.schedule.task;

public interface Task {

	void execute(Object params);

}
