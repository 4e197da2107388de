/*
 * Lombok data holder locating an area by page index, page id and Boundary.
 */
package cn.synorix.liankong.sdk.reader.model;

import lombok.Data;

@Data
public class RegionInfo {
    private Integer pageIndex;
    private Long pageId;
    private Boundary boundary;
}
