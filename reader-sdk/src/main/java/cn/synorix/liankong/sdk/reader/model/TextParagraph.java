/*
 * Lombok data holder; the all-arguments constructor takes page index, text, x, y in that order.
 */
package cn.synorix.liankong.sdk.reader.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 页面上的一行文字
 */
@Data
@AllArgsConstructor
public class TextParagraph {
    private Integer pageIndex;
    private String content;
    private Double x;
    private Double y;
}
