/*
 * Maps three file states to fixed int codes, read back through getValue.
 */
package cn.synorix.liankong.api.document.types;

public enum  FileStateTypes {

    Index(0),
    Writing(1),
    Saved(2);

    /**
     * The constructor always overwrites this default of 0.
     */
    private int value = 0;

    FileStateTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
