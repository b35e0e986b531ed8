// Stand-in for the host platform's base-data reference check result: which object refers to the
// checked base data.
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {
    private final String refEntityNumber;
    private final Object refPkValue;

    public BaseDataCheckRefrenceResult(String refEntityNumber, Object refPkValue) {
        this.refEntityNumber = refEntityNumber;
        this.refPkValue = refPkValue;
    }

    @Override
    public String toString() {
        return "referenced by " + refEntityNumber + " " + refPkValue;
    }
}
