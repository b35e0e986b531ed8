// Stand-in for the host platform's callback of a form that closes; the action id comes back with
// the closed form's event (ClosedCallBackEvent).
package kd.bos.form;

public class CloseCallBack {
    public CloseCallBack(String actionId) {
    }
}
