package cn.synorix.liankong.web.message;

import lombok.Data;

import java.io.Serializable;

/**
 * The envelope every service answers with: code 0 is success, message and data as the call gives.
 */
@Data
public class Response<T> implements Serializable {
    private int code;
    private String message;
    private T data;
}
