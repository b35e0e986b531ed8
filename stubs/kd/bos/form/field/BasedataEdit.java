// Stand-in for the host platform's base-data field on a form. A click opens its selection list: it
// is counted, and the listeners give the filters of the list's query. It records whether the field
// is mandatory.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {
    private int clicks;
    private boolean mustInput;
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    /** Opens the selection list and gives the filters of its query. */
    public List<QFilter> click() {
        clicks++;
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent();
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(evt));
        return evt.getCustomQFilters();
    }

    public int getClicks() {
        return clicks;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
