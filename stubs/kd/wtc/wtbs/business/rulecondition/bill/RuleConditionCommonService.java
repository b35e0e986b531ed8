// Stand-in for the sibling module's rule-condition helpers.
package kd.wtc.wtbs.business.rulecondition.bill;

import kd.wtc.wtbs.business.daterange.access.ConditionDto;

public class RuleConditionCommonService {
    private RuleConditionCommonService() {
    }

    /** The key of one condition's result: its parameter and its name, so conditions on one parameter keep their own results. */
    public static String getConditionParamUniqueKey(ConditionDto conditionDto) {
        return conditionDto.getParam() + "#" + conditionDto.getName();
    }
}
