/*
 * Holds the agent endpoint paths, heartbeat timing values in milliseconds and one static
 * concurrent map of BeatInfo keyed by string that every class shares.
 */
package cn.synorix.liankong.print.server.constant;

import cn.synorix.liankong.print.model.beat.BeatInfo;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ServerConstant {
    public static String AGENT_PRINTER_URI = "/agent/printers";
    public static String AGENT_PRINT_URI = "/agent/print";
    public static final String HEART_BEAT_INSTANCE_SPLITTER = "#";
    public static final long HEART_BEAT_INTERVAL = 60000L;
    /**
     * 30 seconds gives 30000 ms here, and 3 minutes on the next line gives 180000 ms.
     */
    public static final long DEFAULT_HEART_BEAT_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    public static final long DEFAULT_HEART_BEAT_TIMEOUT = TimeUnit.MINUTES.toMillis(3);

    public static ConcurrentHashMap<String, BeatInfo> heartBeatHashMap = new ConcurrentHashMap<>();

}
