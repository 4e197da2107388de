/*
 * Carries a download request: the document id and download type, both rejected by bean validation
 * when null, plus an optional encryption password.
 */
package cn.synorix.liankong.api.document.model;

import cn.synorix.liankong.api.document.types.DownloadTypes;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class DownloadModel implements Serializable {
    @NotNull(message = "资源序号不能空")
    private Long documentId;
    @NotNull(message = "下载类型不能空")
    private DownloadTypes types;
    private String encryptPwd;

    public Long getDocumentId() {
        return documentId;
    }

    public DownloadTypes getTypes() {
        return types;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    /**
     * The setters return this, so calls can be chained, for example new
     * DownloadModel().setDocumentId(1L).setTypes(DownloadTypes.a).
     */
    public DownloadModel setDocumentId(Long documentId) {
        this.documentId = documentId;
        return this;
    }

    public DownloadModel setTypes(DownloadTypes types) {
        this.types = types;
        return this;
    }

    public DownloadModel setEncryptPwd(String encryptPwd) {
        this.encryptPwd = encryptPwd;
        return this;
    }
}
