package cn.synorix.liankong.print.model.print;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * <p>
 *     打印信息
 * </p>
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class PrintInfo implements Serializable {
    /**
     * 打印机名称
     */
    private String printerName;
    /**
     * 文件路径
     */
    private String filePath;
}
