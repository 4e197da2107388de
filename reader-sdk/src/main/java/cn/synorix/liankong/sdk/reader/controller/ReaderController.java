/*
 * REST endpoints under {contextPath}/api that issue read links and stream document files. Link
 * creation goes through ReaderService. The read endpoint validates the form first, while
 * createTempReadUrl does not. uploadRead buffers an uploaded file in memory and builds a one-day
 * link from it. The preview endpoints copy a stream from ReaderControlAdapter.openFile into the
 * response. The permission endpoint looks up access by ticket and the caller IP from getIpAddress.
 * Map responses use code 0 for success and 1 for failure, with msg carrying the reason.
 */
package cn.synorix.liankong.sdk.reader.controller;

import cn.synorix.liankong.sdk.reader.ReaderControlAdapter;
import cn.synorix.liankong.sdk.reader.model.form.CreateTempReadUrlForm;
import cn.synorix.liankong.sdk.reader.model.form.ReaderForm;
import cn.synorix.liankong.sdk.reader.service.ReaderService;
import cn.synorix.liankong.sdk.reader.service.StoreService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("${reader.contextPath}/api")
public class ReaderController {

    @Autowired
    private ReaderService readerService;

    @Autowired
    private ReaderControlAdapter readerControlAdapter;

    @Autowired
    private StoreService storeService;

    /**
     * 创建阅读链接
     * @param form
     * @return
     */
    @RequestMapping(value = "read", method = RequestMethod.POST)
    public Map<String, Object> readerCheck(@RequestBody ReaderForm form) {
        Map<String, Object> resp = new HashMap<>();
        resp.put("code", 0);
        // A null or empty fileId fails at once with code 1, before ReaderService is consulted at
        // all.
        if(StringUtils.isEmpty(form.getFileId())){
            resp.put("code", 1);
            resp.put("msg", "无效的文档ID");
        }else{
            // Only a passing check leads to createReaderUrl. Its entries are merged flat into the
            // response rather than nested under data.
            boolean checkResult = readerService.check(form);
            if (checkResult) {
                Map<String, String> readMap = readerService.createReaderUrl(form);
                resp.put("code", 0);
                resp.putAll(readMap);
                resp.put("msg", null);
            } else {
                resp.put("code", 1);
                resp.put("data", null);
                resp.put("msg", "授权验证失败");
            }
        }
        return resp;
    }

    /**
     * 创建临时阅读链接
     * @param tempReadUrlForm
     * @return
     */
    @RequestMapping(value = "createTempReadUrl", method = RequestMethod.POST)
    public Map<String, Object> createTempReadUrl(@RequestBody CreateTempReadUrlForm tempReadUrlForm) {
        Map<String, Object> resp = new HashMap<>();
        resp.put("code", 0);
        // Unlike readerCheck, no authorization check runs first, and the link map is nested under
        // data.
        Map<String, String> readMap = readerService.createTempReaderUrl(tempReadUrlForm);
        resp.put("data", readMap);
        resp.put("msg", null);
        return resp;
    }

    /**
     * 预览
     * @param ticket
     * @param response
     * @return
     */
    @RequestMapping(value = "openPreviewFile", method = RequestMethod.POST)
    public Map<String, Object> openPreviewFile(@RequestParam(value = "ticket", required = true) String ticket, HttpServletResponse response) throws IOException {
        // A null stream is answered with a code 1 map instead of a download, so callers must
        // handle both a JSON body and a file body.
        InputStream inputStream = readerControlAdapter.openFile(ticket, null);
        if(null == inputStream){
            Map<String, Object> resp = new HashMap<>();
            resp.put("code", 1);
            resp.put("msg", "无效的文档ID");
            return resp;
        }
        try (ServletOutputStream outputStream = response.getOutputStream();) {
            // The download name is the ticket plus .pdf, URL-encoded as UTF-8, so ticket abc
            // yields abc.pdf.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(ticket + ".pdf", "utf-8"));
            response.setHeader("Content-Type", "application/octet-stream");
            response.setContentType("application/octet-stream; charset=UTF-8");
            IOUtils.copy(inputStream, outputStream);
        } catch (IOException e) {
            // IO failures while copying are rethrown unchecked. The finally block still closes the
            // source stream, and try-with-resources closes the output.
            throw new RuntimeException(e);
        } finally {
            inputStream.close();
        }
        // Returning null after the copy leaves the streamed bytes as the whole response body.
        return null;
    }

    /**
     * 获取预览的PDF
     *
     * @param response
     * @return
     */
    @Deprecated
    @RequestMapping(value = "/openPDF", method = RequestMethod.GET)
    public Map<String, Object> openPDF(@RequestParam(value = "ticket", required = true) String ticket, HttpServletResponse response) throws IOException {
        // Follows the same flow as openPreviewFile but over GET. It sets only Content-Disposition
        // and lets IOException propagate unwrapped.
        InputStream inputStream = readerControlAdapter.openFile(ticket, null);
        if(null == inputStream){
            Map<String, Object> resp = new HashMap<>();
            resp.put("code", 1);
            resp.put("msg", "无效的文档ID");
            return resp;
        }
        try (ServletOutputStream outputStream = response.getOutputStream();) {
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(ticket + ".pdf", "utf-8"));
            IOUtils.copy(inputStream, outputStream);
        } finally {
            inputStream.close();
        }

        return null;
    }

    /**
     * 临时预览
     * 返回可访问的临时预览链接地址
     *
     * @param file
     * @return
     * @throws IOException
     */
    @RequestMapping(value = "/uploadRead", method = RequestMethod.POST)
    public Map<String, Object> uploadRead(@RequestParam(value = "type", required = false) String type, @RequestParam("file") MultipartFile file) throws IOException {
        // A missing or blank type falls back to ofd.
        type = org.apache.commons.lang3.StringUtils.isNotBlank(type) ? type : "ofd";
        Map<String, Object> resp = new HashMap<>();
        resp.put("code", 0);
        ReaderForm form = new ReaderForm();
        // Links created from uploads are given a 1d expiry.
        form.setExpires("1d");
        form.setType(type);
        Map<String, Object> data = new HashMap<>();
        // The whole upload is read into memory in 1024-byte chunks until read returns -1. A
        // 2500-byte file therefore takes reads of 1024, 1024 and 452 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        InputStream inputStream = file.getInputStream();
        while ((len = inputStream.read(buffer)) > -1 ) {
            baos.write(buffer, 0, len);
        }
        baos.flush();
        // The ByteArrayOutputStream itself, not an InputStream, is stored under the
        // fileInputStream key for createReaderUrl to consume.
        data.put("fileInputStream", baos);
        form.setData(data);
        Map<String, String> readMap = readerService.createReaderUrl(form);
        // The link map is returned under the key date.
        resp.put("date", readMap);
        resp.put("msg", null);
        return resp;
    }

    /**
     * 按请求方IP查询阅读授权
     * @param ticket
     * @param httpServletRequest
     * @return
     */
    @RequestMapping(value = "permission", method = RequestMethod.GET)
    public Map<String, String> permission(String ticket, HttpServletRequest httpServletRequest) {
        String ipRequest = getIpAddress(httpServletRequest);
        return readerService.findPermission(ticket, ipRequest);
    }

    /**
     * Takes the client address from x-forwarded-for, then Proxy-Client-IP, then
     * WL-Proxy-Client-IP. Any header that is null, empty or the text unknown is skipped, and the
     * socket's remote address is the last fallback.
     */
    public static String getIpAddress(HttpServletRequest request) {
        String ip = request.getHeader("x-forwarded-for");
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }

        if (ip.contains(","))
            return ip.split(",")[0]; // 这里主要是获取第一个ip地址

        return ip;
    }



}
