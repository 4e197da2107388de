/*
 * Parses a page-selection string such as "1,3,5-8" into single pages and ranges, then answers
 * whether a given page string is selected. The constructor splits the string on commas and passes
 * each trimmed token through parsePageNumber to addPage. Single pages and "*" become keys in
 * pageChecker, and multi-page ranges go into pageRanges. validate checks the map first and falls
 * back to a scan of the ranges.
 */
package cn.synorix.liankong.sdk.reader.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class PageValidate {

    private String id;
    private String sourcePages;
    /**
     * Passed to String.split, so it is read as a regular expression; changing it after
     * construction does not reparse entries already stored.
     */
    private String pageRangeSplitChar = "-";
    /**
     * Used as a set: only keys matter and every value put is null; the key "*" selects every page.
     */
    private Map<String, String> pageChecker = null;
    /**
     * Each entry is {start, end} with start < end, both bounds inclusive.
     */
    private final List<int[]> pageRanges = new ArrayList<>();

    public PageValidate(String id, String sourcePages) {
        this.id = id;
        // Full-width commas are mapped to ASCII commas so that mixed input splits the same way.
        this.sourcePages = sourcePages.replace("，", ",");
        this.pageChecker = new HashMap<>();
        parsePageNumber();
    }

    public void parsePageNumber() {
        if (!StringUtils.isEmpty(sourcePages)) {
            Arrays.stream(sourcePages.split(",")).forEach(item -> {
                parsePageNumber(item.trim());
            });
        }
    }

    public void parsePageNumber(String page) {
        if (page.equals("*")) {
            pageChecker.put("*", null);
            return;
        } else {

            // The index must be greater than 0, so "-3" is not a range: it parses as the single
            // page -3.
            if (page.indexOf(pageRangeSplitChar) > 0) {
                String[] pages = page.split(pageRangeSplitChar);
                // Non-numeric parts throw NumberFormatException, which escapes the constructor.
                addPage(Integer.parseInt(pages[0]), Integer.parseInt(pages[1]));
            } else {
                addPage(Integer.parseInt(page), Integer.parseInt(page));
            }
        }
    }

    public void addPage(int start, int end) {
        // A reversed range such as 8-5 matches neither branch and is dropped.
        if (start == end) {
            pageChecker.put(start + "", null);
        } else if (start < end) {
            pageRanges.add(new int[]{start, end});
        }
    }

    public boolean validate(String page) {
        // This is an exact string match, so "05" misses the key "5".
        if (pageChecker.containsKey(page) || pageChecker.containsKey("*")) {
            return true;
        }
        return inPageRange(page);
    }

    private boolean inPageRange(String page) {
        int number;
        try {
            number = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return false;
        }
        // Rejects forms that parseInt accepts but that differ from the canonical text, e.g. "+5"
        // or "05" both parse to 5 yet "5" differs.
        if (!String.valueOf(number).equals(page)) {
            return false;
        }
        for (int[] range : pageRanges) {
            if (number >= range[0] && number <= range[1]) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSourcePages() {
        return sourcePages;
    }

    public void setSourcePages(String sourcePages) {
        this.sourcePages = sourcePages;
    }

    public String getPageRangeSplitChar() {
        return pageRangeSplitChar;
    }

    public void setPageRangeSplitChar(String pageRangeSplitChar) {
        this.pageRangeSplitChar = pageRangeSplitChar;
    }

    public Map<String, String> getPageChecker() {
        return pageChecker;
    }

    public void setPageChecker(Map<String, String> pageChecker) {
        this.pageChecker = pageChecker;
    }
}
