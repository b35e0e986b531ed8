/*
 * Immutable check result made of a result code and a list of related names. The one-argument
 * constructor delegates to the two-argument one with an empty list.
 */
package kd.wtc.wtbd.common.vo.retrieval;

import java.util.Collections;
import java.util.List;

/**
 * 取数项目/配置校验结果：结果编码（"0" 通过）与相关名称。
 */
public class RetrievalItemCheckResultVo {
    private final String resultCode;
    private final List<String> names;

    public RetrievalItemCheckResultVo(String resultCode) {
        // Collections.emptyList is immutable, so adding to getNames() on a result built this way
        // throws UnsupportedOperationException.
        this(resultCode, Collections.emptyList());
    }

    public RetrievalItemCheckResultVo(String resultCode, List<String> names) {
        this.resultCode = resultCode;
        this.names = names;
    }

    public String getResultCode() {
        return resultCode;
    }

    public List<String> getNames() {
        return names;
    }
}
