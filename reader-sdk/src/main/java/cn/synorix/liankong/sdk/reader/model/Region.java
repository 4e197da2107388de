/*
 * Lombok data holder; each list entry is one page area of an error.
 */
package cn.synorix.liankong.sdk.reader.model;

import java.util.List;

import lombok.Data;

/**
 * 一处错误所在的区域（可跨多个文字对象）
 */
@Data
public class Region {
    private List<RegionInfoResult> regions;
}
