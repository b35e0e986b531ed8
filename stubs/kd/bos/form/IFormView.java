// Stand-in for the host platform's view of an open form, as the module's code uses it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    void showForm(FormShowParameter parameter);

    <T extends Control> T getControl(String key);

    IDataModel getModel();

    void setVisible(Boolean visible, String... keys);

    void showErrorNotification(String message);
}
