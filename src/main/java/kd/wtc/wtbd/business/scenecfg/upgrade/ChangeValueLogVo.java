/*
 * Plain holder for one changed value: a number, an entry id, and the new and old values as
 * strings, set through the constructor or the setters.
 */
package kd.wtc.wtbd.business.scenecfg.upgrade;

/**
 * 数据处理后修改的值的对象
 *
 */
public class ChangeValueLogVo {

    private String number;
    private Long entryId;
    private String newValue;
    private String oldValue;

    public ChangeValueLogVo() {
    }

    /**
     * Arguments are in the order number, entryId, newValue, oldValue. Swapping the two string
     * values still compiles but records them reversed.
     */
    public ChangeValueLogVo(String number, Long entryId, String newValue, String oldValue) {
        this.number = number;
        this.entryId = entryId;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }
}
