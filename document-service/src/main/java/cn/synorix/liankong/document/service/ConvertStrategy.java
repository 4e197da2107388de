/*
 * Contract each OFD converter keeps: claim suffixes, then convert source to target.
 */
package cn.synorix.liankong.document.service;

public interface ConvertStrategy {

    public int convertFiletToOFD(String sourcePath,String convertPath);
    boolean isSupport(String fileType);
}
