// Stand-in for the host platform's base-data field on a form; it counts the clicks that would
// open its selection list.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class BasedataEdit extends Control {
    private int clicks;

    public BasedataEdit(String key) {
        super(key);
    }

    public void click() {
        clicks++;
    }

    public int getClicks() {
        return clicks;
    }
}
