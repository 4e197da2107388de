/*
 * Fluent factory for Response objects: each static method makes a builder, fills a fresh Response
 * or PageResponse, and build() hands back that object. Success results use code 0 and the plain
 * error(String) uses 1, while error(ICodeMsg) copies the code and message from the given constant.
 */
package cn.synorix.liankong.web.message;

import com.baomidou.mybatisplus.core.metadata.IPage;

public class ResponseBuilder {
    public static final int VALUE_OK = 0;
    public static final int VALUE_ERROR = 1;
    /**
     * Every public static factory sets this before returning the builder, so build() on those
     * builders does not yield null.
     */
    private Response response;

    public Response build() {
        return this.response;
    }

    private static ResponseBuilder create() {
        return new ResponseBuilder();
    }

    public static ResponseBuilder ok() {
        ResponseBuilder responseBuilder = create();
        responseBuilder.response = new Response();
        responseBuilder.response.setCode(VALUE_OK);
        return responseBuilder;
    }

    /**
     * Unlike ok(), this also sets data; no message is set.
     */
    public static <T> ResponseBuilder ok(T data) {
        ResponseBuilder responseBuilder = create();
        responseBuilder.response = new Response();
        responseBuilder.response.setCode(VALUE_OK);
        responseBuilder.response.setData(data);
        return responseBuilder;
    }

    /**
     * Builds on ok(data) and then adds the message, so the code stays 0.
     */
    public static <T> ResponseBuilder ok(T data, String message) {
        ResponseBuilder responseBuilder = ResponseBuilder.ok(data);
        responseBuilder.response.setMessage(message);
        return responseBuilder;
    }


    /**
     * Copies total, pages, size and current from a MyBatis-Plus IPage; its records list becomes
     * the response data, the code is 0 and no message is set.
     */
    public static ResponseBuilder page(IPage page) {
        ResponseBuilder responseBuilder = create();
        PageResponse pageResponse = new PageResponse();
        pageResponse.setTotal(page.getTotal());
        pageResponse.setPages(page.getPages());
        pageResponse.setSize(page.getSize());
        pageResponse.setCurrent(page.getCurrent());
        pageResponse.setData(page.getRecords());
        // Storing the PageResponse in the Response field relies on PageResponse being a Response
        // subtype.
        responseBuilder.response = pageResponse;
        responseBuilder.response.setCode(VALUE_OK);
        return responseBuilder;
    }

    private PageResponse convert2PageResponse() {
        if (!(this.response instanceof PageResponse)) {
            PageResponse pageResponse = new PageResponse();
            pageResponse.setCode(this.response.getCode());
            pageResponse.setData(this.response.getData());
            pageResponse.setMessage(this.response.getMessage());
            this.response = pageResponse;
            return pageResponse;
        }

        return (PageResponse) this.response;
    }


    public static ResponseBuilder error(String message) {
        ResponseBuilder responseBuilder = create();
        responseBuilder.response = new Response();
        responseBuilder.response.setCode(VALUE_ERROR);
        responseBuilder.response.setMessage(message);
        return responseBuilder;
    }

    /**
     * Copies both fields from the constant; for example, CommonCodeMsg.name_exists gives code
     * 1010.
     */
    public static ResponseBuilder error(ICodeMsg codeMessage) {
        ResponseBuilder responseBuilder = create();
        responseBuilder.response = new Response();
        responseBuilder.response.setCode(codeMessage.getCode());
        responseBuilder.response.setMessage(codeMessage.getMessage());
        return responseBuilder;
    }

}
