// Stand-in for the host platform's callback of a form that closes: the plugin's action id.
package kd.bos.form;

public class CloseCallBack {
    private final String actionId;

    public CloseCallBack(String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
