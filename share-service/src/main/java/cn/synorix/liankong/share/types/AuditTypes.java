/*
 * Lists how long an audit stays valid, each constant holding its own name as value.
 */
package cn.synorix.liankong.share.types;

public enum AuditTypes {
    /* 一旦认证，短期有效 */
    audit_short("audit_short"),
    /* 一旦认证，永久有效 */
    audit_forever("audit_forever");

    public String value;

    AuditTypes(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
