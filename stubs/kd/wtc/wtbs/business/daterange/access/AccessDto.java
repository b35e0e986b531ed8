// Stand-in for the sibling module's access rule, as stored in JSON: its conditions and the
// expression that combines them.
package kd.wtc.wtbs.business.daterange.access;

import java.util.List;

public class AccessDto {
    private List<ConditionDto> conditionList;
    private String conditionExpressStr;

    public List<ConditionDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionDto> conditionList) {
        this.conditionList = conditionList;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }
}
