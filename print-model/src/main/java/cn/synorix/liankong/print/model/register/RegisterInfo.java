package cn.synorix.liankong.print.model.register;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * <p>
 *    注册信息
 * </p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class RegisterInfo implements Serializable {
    /**
     * 客户端IP
     */
    private String ip;
    /**
     * 客户端端口
     */
    private Integer port;
    /**
     * 客户端名称
     */
    private String name;
    /**
     * 描述
     */
    private String description;
}
