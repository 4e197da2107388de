package cn.synorix.liankong.web.message;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A Response whose data is one page of records, with the paging figures of that page.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PageResponse extends Response {
    private long total;
    private long pages;
    private long size;
    private long current;
}
