package cn.synorix.liankong.api.document.form;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * Second upload step: the target folder, the file's hash (signKey), its size and the document
 * attributes.
 */
@Data
public class CheckForm implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long parentId;
    private String signKey;
    private Long size;
    private Map<String, Object> attrs;
}
