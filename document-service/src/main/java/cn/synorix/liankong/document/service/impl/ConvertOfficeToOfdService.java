/*
 * Converts one office, text or PDF file to OFD through the remote conversion agent at
 * convert.agent.url; returns 0 on success and 1 on any exception, and closes the agent either way.
 */
package cn.synorix.liankong.document.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.synorix.liankong.document.service.ConvertStrategy;

import com.yh.scofd.agent.HTTPAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ConvertOfficeToOfdService implements ConvertStrategy{
    private static final Logger log = LoggerFactory.getLogger(ConvertOfficeToOfdService.class);
    @Value("${convert.agent.url}")
    public String url;
    /**
     * Suffixes are compared exactly, so a caller must pass them lowercase and without the dot,
     * e.g. docx rather than .DOCX.
     */
    private List<String> supportSuffix= Arrays.asList("doc","docx","xls","xlsx","ppt","pptx","txt","wps","pdf");
    @Override
    public int convertFiletToOFD(String sourceFile,String targetFile){
        HTTPAgent httpAgent = new HTTPAgent(url);
        try (FileOutputStream out = new FileOutputStream(targetFile)) {
            File file=new File(sourceFile);
            List<File> list= CollectionUtil.newArrayList();
            list.add(file);
            // The agent takes a list, so the source is wrapped alone; the try-with-resources
            // stream is closed before finally closes the agent.
            httpAgent.officesToOFD(list,out);
        } catch (Exception e) {
            log.error(e.getMessage());
            return 1;
        }finally {
            try {
                httpAgent.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    @Override
    public boolean isSupport(String fileType) {
        return supportSuffix.contains(fileType);
    }
}
