package cn.synorix.liankong.api.document.model;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class PassWordModel implements Serializable {
    @NotNull(message = "下载序号不能空")
    private Long downloadId;
    @NotNull(message = "版权信息不能空")
    private String copyright;
    @NotNull(message = "时间不能空")
    private String time;

    public Long getDownloadId() {
        return downloadId;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getTime() {
        return time;
    }

    /**
     * The setters return this, so calls can be chained.
     */
    public PassWordModel setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public PassWordModel setCopyright(String copyright) {
        this.copyright = copyright;
        return this;
    }

    public PassWordModel setTime(String time) {
        this.time = time;
        return this;
    }
}
