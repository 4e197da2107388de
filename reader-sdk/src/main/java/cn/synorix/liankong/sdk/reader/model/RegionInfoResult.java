/*
 * Like RegionInfo, but the box is one string of space-separated numbers.
 */
package cn.synorix.liankong.sdk.reader.model;

import lombok.Data;

@Data
public class RegionInfoResult {
    private Long pageId;
    private Integer pageIndex;
    private String boundary;
}
