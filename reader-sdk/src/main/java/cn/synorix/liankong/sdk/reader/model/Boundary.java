package cn.synorix.liankong.sdk.reader.model;

import lombok.Data;

/**
 * 区域，单位毫米
 */
@Data
public class Boundary {
    private Double left;
    private Double top;
    private Double width;
    private Double height;

    /**
     * 与 OFD ST_Box 相同的写法："left top width height"
     */
    @Override
    public String toString() {
        return left + " " + top + " " + width + " " + height;
    }
}
