// Stand-in for the sibling module's view of a condition handed to limit-condition plugins.
package kd.wtc.wtbs.business.util.ext;

import kd.wtc.wtbs.business.daterange.access.ConditionDto;

public class ConditionDtoExtBridge {
    private final ConditionDto conditionDto;

    public ConditionDtoExtBridge(ConditionDto conditionDto) {
        this.conditionDto = conditionDto;
    }

    public String getParam() {
        return conditionDto.getParam();
    }

    public String getValue() {
        return conditionDto.getValue();
    }
}
