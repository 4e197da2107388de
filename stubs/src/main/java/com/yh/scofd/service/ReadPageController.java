package com.yh.scofd.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofdrw.reader.OFDReader;
import org.ofdrw.reader.PageInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stands in for the vendor reader SDK's back end (the com.yh.scofd components the reader web UI
 * talks to), for the one event the host records: a page being read. Like the vendor back end it
 * opens the ticket's document through the host's {@link FileAccessInterface}, finds the page's
 * part in the OFD package, asks onReadFile whether that part may be read and then records the
 * reading through saveLog.
 * <p>
 * {@code POST {reader.contextPath}/scofd/readPage?ticket=&page=(from 1)&user=} answers
 * {@code {"code":0,"part":...}}, or {@code {"code":1,"msg":...}} for an unknown ticket, a page the
 * document does not have, or a part the host refuses.
 */
@RestController
public class ReadPageController {

    @Autowired
    private FileAccessInterface fileAccessInterface;

    @PostMapping("${reader.contextPath:/yhreader}/scofd/readPage")
    public Map<String, Object> readPage(@RequestParam("ticket") String ticket, @RequestParam("page") int page,
                                        @RequestParam(value = "user", required = false) String user,
                                        @RequestHeader(value = "Cookie", required = false) String cookie) throws IOException {
        Map<String, Object> resp = new HashMap<>();
        resp.put("code", 1);
        String part;
        try (InputStream in = fileAccessInterface.openFile(ticket, cookie)) {
            if (in == null) {
                resp.put("msg", "unknown ticket");
                return resp;
            }
            try (OFDReader reader = new OFDReader(in)) {
                List<PageInfo> pages = reader.getPageList();
                if (page < 1 || page > pages.size()) {
                    resp.put("msg", "no page " + page);
                    return resp;
                }
                part = pages.get(page - 1).getPageAbsLoc().toString();
            }
        }
        if (!fileAccessInterface.onReadFile(part, ticket, cookie)) {
            resp.put("msg", "reading refused");
            return resp;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("part", part);
        fileAccessInterface.saveLog(user, ticket, String.valueOf(page), parameters);
        resp.put("code", 0);
        resp.put("part", part);
        return resp;
    }
}
