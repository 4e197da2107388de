package cn.synorix.liankong.api.reader.client;

import cn.synorix.liankong.api.reader.model.ReaderForm;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * With no url attribute, calls are routed by this service name.
 */
@FeignClient(name = "liankong-service-reader")
public interface ReaderRestAPI {
    /**
     * The form is sent as the POST body, and the reply comes back as an untyped map.
     */
    @RequestMapping(value = "/testreader/api/read", method = RequestMethod.POST)
    Map<String, Object> readUrl(@RequestBody ReaderForm readerForm);

    /**
     * The permission data that a reading ticket carries; empty for an unknown ticket.
     */
    @RequestMapping(value = "/testreader/api/permission", method = RequestMethod.GET)
    Map<String, String> permission(@RequestParam("ticket") String ticket);

    /**
     * The document of a reading ticket, as the reader streams it.
     */
    @RequestMapping(value = "/testreader/api/openPDF", method = RequestMethod.GET)
    feign.Response openPDF(@RequestParam("ticket") String ticket);
}
