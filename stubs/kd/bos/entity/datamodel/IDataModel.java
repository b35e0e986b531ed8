// Stand-in for the host platform's data model behind a form: its data entity and value setting.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    DynamicObject getDataEntity();

    void setValue(String key, Object value);
}
