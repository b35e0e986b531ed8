/*
 * Holds one dynamic-property entry with the same keys the upgrade service reads from its JSON
 * maps: Name, fName, fDName and _Type_. Accessor names follow the field names exactly.
 */
package kd.wtc.wtbd.business.scenecfg.upgrade;

/**
 * 数据处理对象实体
 *
 */
public class SceneDynPropVo {


    private String fDName;

    private String _Type_;

    private String fName;

    private String Name;

    public String getfDName() {
        return fDName;
    }

    public void setfDName(String fDName) {
        this.fDName = fDName;
    }

    public String get_Type_() {
        return _Type_;
    }

    public void set_Type_(String _Type_) {
        this._Type_ = _Type_;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
