/*
 * Holds nested settings, an on/off flag and an API address, which Spring Boot fills through
 * SCReaderProperties.setScfcp. Both stay null until set.
 */
package cn.synorix.liankong.sdk.reader.config;

public class SCFcpProperties {

    private  Boolean enable;
    private  String  apiAddress;

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getApiAddress() {
        return apiAddress;
    }

    public void setApiAddress(String apiAddress) {
        this.apiAddress = apiAddress;
    }
}
