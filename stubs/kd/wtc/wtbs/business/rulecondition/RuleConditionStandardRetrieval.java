// Stand-in for the sibling module's standard retrieval of one condition parameter: the function
// that gives the parameter's value from the object it is handed.
package kd.wtc.wtbs.business.rulecondition;

import java.util.function.Function;

public class RuleConditionStandardRetrieval {
    private final String conditionParamKey;
    private final Function<Object, Object> retrievalFunc;
    private final Object retrievalObj;

    public RuleConditionStandardRetrieval(String conditionParamKey, Function<Object, Object> retrievalFunc, Object retrievalObj) {
        this.conditionParamKey = conditionParamKey;
        this.retrievalFunc = retrievalFunc;
        this.retrievalObj = retrievalObj;
    }

    public String getConditionParamKey() {
        return conditionParamKey;
    }

    public Function<Object, Object> getRetrievalFunc() {
        return retrievalFunc;
    }

    public Object getRetrievalObj() {
        return retrievalObj;
    }
}
