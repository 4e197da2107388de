/*
 * Exposes three endpoints under {contextPath}/api for OFD content and error checking. They fetch
 * content by ticket, fetch content from an uploaded file, and map reported errors to regions of a
 * ticket's document. Each is a thin pass-through to ReaderControlAdapter, so results and
 * exceptions come straight from the adapter.
 */
package cn.synorix.liankong.sdk.reader.controller;

import cn.synorix.liankong.sdk.reader.ReaderControlAdapter;
import cn.synorix.liankong.sdk.reader.model.Region;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 查错服务
 * 受控接口
 */
@RestController
@RequestMapping("${reader.contextPath}/api")
public class CheckErrorController {

    @Autowired
    private ReaderControlAdapter readerControlAdapter;

    // 加载OFD流
    @GetMapping("/loadContent/{ticket}")
    public String loadContent(@PathVariable("ticket") String ticket) throws IOException {
        return readerControlAdapter.getOFDContentByTicket(ticket);
    }


    // 加载OFD流
    @PostMapping("/getOfdContent")
    public String getOfdContent(@RequestParam("file") MultipartFile file) throws IOException {
        // The multipart stream goes to the adapter as-is; this method itself never closes it.
        InputStream inputStream = file.getInputStream();
        return readerControlAdapter.getOFDContentByInputStream(inputStream);
    }

    // 查错，返回错误所在区域
    @RequestMapping("/checkContent/{ticket}")
    public List<Region> loadErrorContent(@PathVariable("ticket") String ticket, @RequestParam("errors") String param)  throws IOException{
        // No HTTP method is restricted here, so GET and POST both reach this handler, and errors
        // is forwarded as the raw request string.
        return readerControlAdapter.checkError(ticket, param);
    }
}
