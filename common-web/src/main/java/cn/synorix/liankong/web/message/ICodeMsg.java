/*
 * Code-and-message pair that both response helpers read to build responses.
 */
package cn.synorix.liankong.web.message;

public interface ICodeMsg {
    int getCode();

    String getMessage();
}
