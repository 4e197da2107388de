/*
 * Lists the download kinds that a DownloadModel can request.
 */
package cn.synorix.liankong.api.document.types;

public enum  DownloadTypes {
    a,b,ca,cb,d,e
}
