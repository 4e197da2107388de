/*
 * Declares a Feign client for the liankong-service-document service, rooted at /document, that
 * fetches a document's info or OFD path by id.
 */
package cn.synorix.liankong.api.document.client;

import cn.synorix.liankong.api.document.model.DocumentInfo;
import cn.synorix.liankong.web.annotation.Ignore;
import cn.synorix.liankong.web.message.Response;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient("liankong-service-document")
@RequestMapping("/document")
public interface DocumentRestAPI {
    /**
     * Both calls return their payload wrapped in a Response rather than as a bare value.
     */
    @Ignore
    @RequestMapping(value = "/{documentId}/info",method = RequestMethod.GET)
    Response<DocumentInfo> documentInfo(@PathVariable("documentId") Long documentId);

    /**
     * The path variable here is named id, so the annotation value must match the {id} segment.
     */
    @Ignore
    @RequestMapping(value = "/ofd/path/{id}",method = RequestMethod.GET)
    Response<String> getDocumentOFDPath(@PathVariable("id") Long id);
}
