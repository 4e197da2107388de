package com.yh.scofd.service;

import com.yhkj.file.model.JitInfo;
import com.yhkj.file.model.OESInfo;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the vendor reader SDK's callback interface, which the host program implements
 * (reader-sdk ReaderControlAdapter) and publishes as the bean "fileAccessInterface". It declares the
 * callbacks the host overrides from the vendor and those the back-end stand-in
 * ({@link ReadPageController}) calls.
 */
public interface FileAccessInterface {

    /** The document of a reading ticket (fileFullName), or null for an unknown ticket. */
    InputStream openFile(String fileFullName, String cookie);

    /** Whether the part filePartName of the document may be read. */
    boolean onReadFile(String filePartName, String fileFullName, String cookie);

    /** Records a reading. */
    void saveLog(String username, String item, String description, Map<String, Object> parameters);

    List<OESInfo> getOESList(String cookieStr);

    JitInfo getJitInfo();
}
