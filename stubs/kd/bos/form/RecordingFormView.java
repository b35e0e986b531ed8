// Stand-in for the form the host has open: it holds the controls the host put on it and the data
// entity of its model, and records the forms it was asked to show, the visibility of its controls
// and its error notifications, so that the host can read them back.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public class RecordingFormView implements IFormView {
    private final Map<String, Control> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private DynamicObject dataEntity;

    public RecordingFormView() {
    }

    public RecordingFormView(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public IDataModel getModel() {
        return new IDataModel() {
            @Override
            public DynamicObject getDataEntity() {
                return dataEntity;
            }

            @Override
            public void setValue(String key, Object value) {
                dataEntity.set(key, value);
            }
        };
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** The visibility last set for the control, or null when none was set. */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }
}
