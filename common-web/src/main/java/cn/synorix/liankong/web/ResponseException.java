/*
 * Unchecked exception that carries an ICodeMsg for the error response and, optionally, a cause
 * whose message ResponseUtils.error reports as detail.
 */
package cn.synorix.liankong.web;

import cn.synorix.liankong.web.message.ICodeMsg;

public class ResponseException extends RuntimeException {
    private ICodeMsg codeMsg;
    private Exception e;


    public ResponseException(ICodeMsg codeMsg) {
        this.codeMsg = codeMsg;
    }

    public ResponseException(ICodeMsg codeMsg, Exception e) {
        this.codeMsg = codeMsg;
        this.e = e;
    }

    public ICodeMsg getCodeMsg() {
        return codeMsg;
    }

    public Exception getE() {
        return e;
    }
}
