/*
 * Lombok data holder pairing one OFD text object, with its page and box, to the half-open span of
 * full-text offsets it covers.
 */
package cn.synorix.liankong.sdk.reader.model;

import java.util.List;

import lombok.Data;

import org.ofdrw.core.basicType.ST_Box;
import org.ofdrw.core.text.TextCode;

/**
 * OFD 页面上的一个文字对象及其在全文中的字符区间 [pageStart, pageEnd)
 */
@Data
public class PageText {
    private Long pageId;
    private Integer pageIndex;
    private Long textObjectId;
    private Integer pageStart;
    private Integer pageEnd;
    private ST_Box boundary;
    private List<TextCode> content;
}
