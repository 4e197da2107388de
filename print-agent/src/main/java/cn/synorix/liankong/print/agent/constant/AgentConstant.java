/*
 * Relative paths on the print server for agent registration and heartbeat calls.
 */
package cn.synorix.liankong.print.agent.constant;

public class AgentConstant {
    public static final String SERVER_REGISTER_URI = "/agent/register";
    public static final String SERVER_HEART_BEAT_URI = "/agent/heartbeat";

}
