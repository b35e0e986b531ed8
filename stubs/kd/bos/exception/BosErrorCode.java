// Stand-in for the host platform's error codes of its own failures.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode sQLRWTimeOut = new ErrorCode("sQLRWTimeOut", "SQL read/write timed out");

    private BosErrorCode() {
    }
}
