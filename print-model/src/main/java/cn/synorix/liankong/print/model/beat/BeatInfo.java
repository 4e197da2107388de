package cn.synorix.liankong.print.model.beat;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * <p>
 *    心跳信息
 * </p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class BeatInfo implements Serializable {
    /**
     * 客户端IP
     */
    private String ip;
    /**
     * 客户端端口
     */
    private int port;
    /**
     * 客户端名称
     */
    private String serviceName;
    /**
     * 默认打印机配置
     */
    private Map<String, String> defaultPrinter;
    /**
     * 最后一次收到信息的时间戳
     */
    private long lastReceiveTime;
    /**
     * 标识是否正常或异常
     */
    private boolean normal;
    /**
     * 终端在线状态
     */
    private int status;
    /**
     * 开启定时任务标识
     */
    private volatile boolean scheduled;
    /**
     * 倒计时
     */
    private volatile long period;
    /**
     * 停止 true 启动 false
     */
    private volatile boolean stopped;
}
