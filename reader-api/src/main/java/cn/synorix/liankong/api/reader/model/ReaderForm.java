package cn.synorix.liankong.api.reader.model;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * Body of the reader's read call: who reads which document, how long the link lives (e.g. "15m"),
 * and extra data such as "permissions".
 */
@Data
public class ReaderForm implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String fileId;
    private String expires;
    private Map<String, Object> data;
}
