/*
 * Unchecked exception that carries a numeric code and a message; Lombok @Data adds the accessors,
 * equals, hashCode and toString.
 */
package cn.synorix.liankong.print.agent.exception;

import cn.synorix.liankong.web.message.ICodeMsg;

import lombok.Data;

/**
 *  @Describe 自定义异常
 */
@Data
public class PrintException extends RuntimeException {
    protected int errCode ;
    protected String errMsg;

    /**
     * Leaves errCode at 0 and both messages null.
     */
    public PrintException(){};

    public PrintException(final int errCode,final String errMsg){
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    /**
     * errCode stays 0 when only a message is given, as the services in this agent do.
     */
    public PrintException(String errorMsg){
        super(errorMsg);
        this.errMsg = errorMsg;
    }

    public PrintException(ICodeMsg codeMsg){
        super(codeMsg.getMessage());
        this.errCode = codeMsg.getCode();
        this.errMsg = codeMsg.getMessage();
    }

}
